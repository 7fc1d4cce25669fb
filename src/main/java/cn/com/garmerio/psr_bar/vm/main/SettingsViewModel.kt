/*
 * Drives the printer settings screen. UI intents reach handleIntents, which routes each one to a
 * private wrapper that runs the matching action inside an intent block and returns that block's
 * Job. Screen data lives in SettingsContract.State, while one-off messages such as toasts leave as
 * SettingsContract.SideEffect values. Building the view model queues loading of the local settings
 * and then the merchant settings. USB detection and printer connection run on the IO dispatcher
 * outside any intent block, so they report back through wrappers or fresh intent blocks instead of
 * reducing state directly.
 */
package cn.com.garmerio.psr_bar.vm.main

import android.content.Context
import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.utils.PrinterManager
import kotlinx.coroutines.Dispatchers
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SettingsViewModel : BaseViewModel<SettingsContract.State, SettingsContract.Intent, SettingsContract.SideEffect>(){

    override fun initialState(): SettingsContract.State {
        return SettingsContract.State.initial()
    }

    /**
     * Both loads are queued at construction, so the screen gets data without any UI request;
     * LoadSettings is dispatched before LoadMerchantSetting.
     */
    init {
        setIntent(SettingsContract.Intent.LoadSettings)
        //触发加载商户设置
        setIntent(SettingsContract.Intent.LoadMerchantSetting)
    }

    /**
     * The when has no else branch, so every Intent subtype needs a branch here; a new subtype
     * without one stops the compile.
     */
    override  fun handleIntents(intent: SettingsContract.Intent): Job =
        when(intent){
            is SettingsContract.Intent.LoadSettings -> loadSettings()
            is SettingsContract.Intent.ToggleTab -> toggleTab(intent.index)
            is SettingsContract.Intent.UpdateUsbDeviceName -> updateUsbDeviceName(intent.name)
            is SettingsContract.Intent.UpdatePaperWidth -> updatePaperWidth(intent.width)
            is SettingsContract.Intent.UpdateCopyCount -> updateCopyCount(intent.count)
            is SettingsContract.Intent.UpdateBlankRowCount -> updateBlankRowCount(intent.count)
            is SettingsContract.Intent.PrintTest -> printTest()
            is SettingsContract.Intent.PrintDetection -> printDetection()
            is SettingsContract.Intent.UpdateUsbDeviceList -> updateUsbDeviceList(intent.devices)
            is SettingsContract.Intent.PrintDisconnect -> printDisconnect()
            is SettingsContract.Intent.SwitchPrinterType -> switchPrinterType(intent.printerType)
            is SettingsContract.Intent.UpdateUseInnerPrinter -> updateUseInnerPrinter(intent.useInner)
            is SettingsContract.Intent.UpdateUseMeituanInnerPrinter -> updateUseMeituanInnerPrinter()
            is SettingsContract.Intent.LoadMerchantSetting -> loadMerchantSetting()
            is SettingsContract.Intent.ToggleReturnOrderKitchenPrint -> toggleReturnOrderKitchenPrint(intent.enabled)
            is SettingsContract.Intent.UpdateBusinessDayCutHour -> updateBusinessDayCutHour(intent.cutHour)

        }

    private fun loadSettings() = intent {
        loadSettingsAction()
    }

    private fun toggleTab(index: Int) = intent {
        toggleTabAction(index)
    }

    /**
     * 更新USB打印机设备名称
     */
    internal fun updateUsbDeviceName(name: String) = intent {
        // The view model itself is passed in, so the action can dispatch further intents from
        // here.
        UpdateUsbDeviceNameAction(name, this@SettingsViewModel).execute(this)
    }

    /**
     * 更新USB设备列表
     */
    internal fun updateUsbDeviceList(devices: List<String>) = intent {
        updateUsbDeviceListAction(this, devices)

    }

    private fun updatePaperWidth(width: Int) = intent {
        updatePaperWidthAction(this, width)
    }

    private fun updateCopyCount(count: Int) = intent {
        updateCopyCountAction(this, count)
    }

    private fun updateBlankRowCount(count: Int) = intent {
        updateBlankRowCountAction(count)
    }

    private fun printTest() = intent {
        printTestAction()
    }

    private fun printDetection() = intent {
        printDetectionAction()
    }

    // 处理USB检测请求
    fun onUsbDetectionRequested(context: Context) {
        // The state update and the IO detection start side by side, with no ordering between them.
        intent {
            onUsbDetectionRequestedAction()
        }
        // Detection runs on the IO dispatcher so that USB work stays off the main thread; it gets
        // the view model so it can report results back through it.
        viewModelScope.launch(Dispatchers.IO) {
            usbDetectionRequest(context, this@SettingsViewModel)
        }
    }

    // 帮助方法：处理未检测到设备的情况
    internal fun handleNoDeviceFound() = intent {
        // These calls dispatch separate intents to clear the saved device name and the device
        // list, then show an error toast and end the detecting state.
        updateUsbDeviceName("")
        updateUsbDeviceList(emptyList())
        postSideEffect(SettingsContract.SideEffect.ShowToast("未检测到打印机，请检查USB连接", ToastType.ERROR))
        reduce {
            state.copy(isLoading = false)
        }
    }

    private fun handleConnectionVerificationFailed() = intent {
        handleConnectionVerificationFailedAction()
    }

    private fun handleConnectionFailed() = intent {
        handleConnectionFailedAction()
    }

    // 帮助方法：处理检测过程中的异常
    internal fun handleDetectionError(e: Exception) = intent {
        handleDetectionErrorAction(e)
    }

    private fun handleDeviceDetectionResult(validDevices: List<String>) = intent {
        handleDeviceDetectionResultAction(validDevices, this@SettingsViewModel)
    }

    fun autoConnectPrinter(context: Context) {
            //获取本地打印机设置
            val printerSetting = LocalSettingUtils.getLocalPrinterSetting()
            // A connection is attempted only for the "MEITUAN_INNER" type or when a USB device
            // name is saved. For example, any other type with an empty name skips connecting.
            if(printerSetting.printerType == "MEITUAN_INNER"
                || printerSetting.usbDeviceName.isNotEmpty()
                ) {
                connectToPrinter(context)
            }
    }

    private fun connectToPrinter(context: Context) {
        val printerSetting = LocalSettingUtils.getLocalPrinterSetting()
            // The manager is set up for the saved printer type before the background connect
            // starts.
            PrinterManager.init(printerSetting.printerType)
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    // A false result and a thrown exception both end in an error toast, and only
                    // the exception case shows its message. Each toast opens its own intent block
                    // because this IO coroutine is not inside one.
                    if (!connectToPrinterAction(printerSetting, context)) {
                        // 连接失败提示
                        intent {
                            postSideEffect(SettingsContract.SideEffect.ShowToast("打印机连接失败", ToastType.ERROR))
                        }
                    }
                } catch (e: Exception) {
                    // 连接异常提示
                    intent {
                        postSideEffect(SettingsContract.SideEffect.ShowToast("连接异常: ${e.message}", ToastType.ERROR))
                    }
                }
            }

    }

    fun printDisconnect() = intent {

        // 设置检测中状态
        reduce {
            // isLoading stays true from here until the last reduce, covering the disconnect and
            // the clearing requests.
            state.copy(isLoading = true)
        }

        PrinterManager.disconnect()
        postSideEffect(SettingsContract.SideEffect.ShowToast("打印机已断开", ToastType.SUCCESS))

        // This dispatches its own intent rather than editing state inline, like the list update
        // after it.
        updateUsbDeviceName("")
        updateUsbDeviceList(emptyList())
        reduce {
            state.copy(isLoading = false)
        }
    }

    private fun switchPrinterType(printerType: String) = intent {
        switchPrinterTypeAction(printerType)
    }

    private fun updateUseInnerPrinter(useInner: Boolean) = intent {
        UpdateUseInnerPrinterAction(useInner).execute(this)
    }

    private fun updateUseMeituanInnerPrinter() = intent {
        UpdateUseMeituanInnerPrinterAction().execute(this)
    }

    private fun loadMerchantSetting() = intent {
        loadMerchantSettingAction()
    }

    private fun updateBusinessDayCutHour(cutHour: Int) = intent {
        updateBusinessDayCutHourAction(this, cutHour)
    }

    // 切换退单打印开关
    private fun toggleReturnOrderKitchenPrint(enabled: Boolean) = intent {
        toggleReturnOrderKitchenPrintAction(enabled)
    }

}
