/*
 * Switches between the built-in and USB printer by setting printerType and useInnerPrinter
 * together, storing the result in state and local settings, then posting a success toast. Unlike
 * the USB and Meituan actions, it never calls PrinterManager, so only the stored setting changes.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 使用内置打印机Action类
 * 该Action负责在商米内置打印机和USB打印机之间切换
 *
 * @property useInner 是否使用内置打印机
 */
internal class UpdateUseInnerPrinterAction(
    private val useInner: Boolean
) {
    /**
     * 执行切换内置打印机的操作
     * 1. 更新内置打印机设置状态
     * 2. 保存设置到本地
     * 3. 显示提示信息
     *
     * @param syntax 用于状态变更和发送副作用的Syntax
     */
    suspend fun execute(syntax: Syntax<SettingsContract.State, SettingsContract.SideEffect>) = with(syntax) {
        // 更新打印机设置
        val updatedSetting = state.printerSetting.copy(
            printerType = if (useInner) "SUNMI_INNER" else "JGPRINTER",  // 根据选择切换打印机类型
            useInnerPrinter = useInner  // 设置是否使用内置打印机
        )
        reduce { state.copy(
            printerSetting = updatedSetting
        ) }
        // The same copied setting goes to reduce and to storage, so state and saved settings
        // match.
        LocalSettingUtils.setLocalPrinterSetting(updatedSetting)
        
        // 显示提示信息
        postSideEffect(SettingsContract.SideEffect.ShowToast(
            if (useInner) "已切换到商米内置打印机" else "已切换到USB打印机",
            ToastType.SUCCESS
        ))
    }
}
