/*
 * Checks the saved printer setting and then either shows an error toast or posts a side effect
 * that triggers a test print, with isLoading set around the check.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 处理打印测试 - 使用Orbit格式实现
 */
suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.printTestAction() {
    reduce { state.copy(isLoading = true) }

    // 检查打印机配置
    val printerSetting =
        state.printerSetting

    // The printer counts as configured only if it uses the inner printer or has a non-empty USB
    // device name.
    if (!printerSetting.useInnerPrinter && printerSetting.usbDeviceName.isEmpty()) {
        postSideEffect(
            SettingsContract.SideEffect.ShowToast(
                "打印测试失败，请先连接打印机！",
                ToastType.ERROR
            )
        )
    } else {
        // 触发打印测试副作用
        postSideEffect(SettingsContract.SideEffect.TriggerPrintTest)
    }

    reduce { state.copy(isLoading = false) }
}
