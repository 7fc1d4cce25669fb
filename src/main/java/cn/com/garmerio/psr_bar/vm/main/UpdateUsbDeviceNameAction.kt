/*
 * Saves a chosen USB printer name along with the printer type detected from it, then reconnects in
 * the background. execute writes the setting into state, sets isLoading and persists the
 * setting, then returns. Meanwhile a coroutine of the view model's scope on the IO dispatcher disconnects the
 * printer, switches and initialises PrinterManager for the type, and connects. It reports back
 * through model.intent, which clears isLoading and posts a success or error toast.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.utils.PrinterDetector
import cn.com.garmerio.psr_bar.utils.PrinterManager
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 更新USB设备名称Action类
 * 该Action负责处理USB打印机设备名称的保存和连接尝试
 *
 * @property name 要更新的USB设备名称
 * @property model SettingsViewModel实例，用于发起后续的intent
 */
internal class UpdateUsbDeviceNameAction(
    private val name: String,
    private val model: SettingsViewModel
) {
    /**
     * 执行更新USB设备名称的操作
     * 1. 保存USB设备名称到设置
     * 2. 尝试连接到指定设备
     * 3. 更新连接状态
     *
     * @param syntax 用于状态变更和发送副作用的Syntax
     */
    suspend fun execute(syntax: Syntax<SettingsContract.State, SettingsContract.SideEffect>) = with(syntax) {
        // 1. 获取设备类型
        val printerType = PrinterDetector.getPrinterType(name)
        
        // 2. 直接保存USB设备名称到设置，不检查是否存在
        val updatedSetting = state.printerSetting.copy(usbDeviceName = name, printerType = printerType)
        // The setting is stored before any connection is tried, so an unreachable device still
        // stays saved; a failed connect only produces a toast.
        reduce { state.copy(
            isLoading = true,
            printerSetting = updatedSetting
        ) }
        LocalSettingUtils.setLocalPrinterSetting(updatedSetting)
        
        // 3. 异步连接USB设备
        model.viewModelScope.launch(Dispatchers.IO) {
            try {
                // 断开以前的连接
                PrinterManager.disconnect()
                kotlinx.coroutines.delay(500)
                
                // 切换到检测出的打印机类型
                PrinterManager.switchPrinterType(printerType)
                PrinterManager.init(printerType)
                val context = LocalSettingUtils.appContext
                
                // 连接USB设备
                val connectResult: Boolean = PrinterManager.connect(context, name)
                
                // 更新状态
                model.intent {
                    // This runs as a new intent because execute has already returned, so reduce
                    // copies the state current at that moment.
                    reduce { state.copy(isLoading = false) }
                    
                    if (connectResult) {
                        postSideEffect(SettingsContract.SideEffect.ShowToast("USB打印机连接成功", ToastType.SUCCESS))
                    } else {
                        postSideEffect(SettingsContract.SideEffect.ShowToast("USB打印机连接失败，请检查打印机是否开机", ToastType.ERROR))
                    }
                }
            } catch (e: Exception) {
                // 处理异常情况
                model.intent {
                    // Exceptions from disconnect, init or connect end here; a null message appears
                    // in the toast as the text null.
                    postSideEffect(SettingsContract.SideEffect.ShowToast("连接异常: ${e.message}", ToastType.ERROR))
                    reduce { state.copy(isLoading = false) }
                }
            }
        }
    }
}
