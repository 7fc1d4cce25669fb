package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.MerchantSetting

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 处理退单厨房打印设置保存失败 - 使用Orbit格式实现
 */
suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.reportReturnOrderKitchenPrintFailure(current: MerchantSetting) {
    // 恢复原设置
    reduce { state.copy(merchantSetting = current, isUpdatingKitchenPrint = false) }

    // 直接显示固定的错误提示信息
    postSideEffect(
        SettingsContract.SideEffect.ShowToast(
            "保存失败，请重试", ToastType.ERROR
        )
    )
}
