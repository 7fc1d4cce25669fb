/*
 * Defines the settings screen's contract as three sealed hierarchies that implement BaseContract's
 * UiState, Intent and SideEffect types. State is an immutable snapshot of the screen. Intent
 * values carry requests to load settings, switch tabs, change printer or merchant settings and run
 * printer operations. SideEffect values carry one-off events: toasts, errors, a print test and USB
 * detection. All State fields are val, so a changed state is a new copy.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.LocalPrinterSetting
import cn.com.garmerio.psr_bar.data.MerchantSetting
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils

/**
 * 设置页面的 State + Intent + SideEffect 契约。
 */
sealed class SettingsContract {

    /**
     * merchantSetting starts as null and usbDeviceList as empty until values are supplied;
     * activeTabIndex and printerSetting have no defaults, so every construction must pass them.
     */
    data class State(
        val isLoading: Boolean = false,
        val error: Throwable? = null,
        val activeTabIndex: Int,
        val printerSetting: LocalPrinterSetting,
        val usbDeviceList: List<String> = emptyList(),
        val merchantSetting: MerchantSetting? = null,
        val isUpdatingKitchenPrint: Boolean = false,
        val isUpdatingCutHour: Boolean = false
    ) : BaseContract.UiState {
        companion object {
            /**
             * Reads the printer setting from LocalSettingUtils on each call, so each initial state
             * takes whatever that call returns at that moment.
             */
            fun initial() = State(
                isLoading = false,
                error = null,
                activeTabIndex = 0,
                printerSetting = LocalSettingUtils.getLocalPrinterSetting()
            )
        }
    }

    sealed class Intent : BaseContract.Intent {
        // --- 生命周期 ---
        object LoadSettings : Intent()
        object LoadMerchantSetting : Intent()

        // --- Tab 切换 ---
        data class ToggleTab(val index: Int) : Intent()

        // --- 打印机设置变更 ---
        data class UpdateUsbDeviceList(val devices: List<String>) : Intent()
        data class UpdateUsbDeviceName(val name: String) : Intent()

        data class UpdatePaperWidth(val width: Int) : Intent()
        data class UpdateBlankRowCount(val count: Int) : Intent()
        data class UpdateCopyCount(val count: Int) : Intent()
        data class UpdateUseInnerPrinter(val useInner: Boolean) : Intent()
        data class SwitchPrinterType(val printerType: String) : Intent()

        // --- 商户设置变更 ---
        data class UpdateBusinessDayCutHour(val cutHour: Int) : Intent()
        data class ToggleReturnOrderKitchenPrint(val enabled: Boolean) : Intent()

        // --- 美团配置 ---
        object UpdateUseMeituanInnerPrinter : Intent()

        // --- 打印机操作 ---
        object PrintDetection : Intent()
        object PrintTest : Intent()
        object PrintDisconnect : Intent()
    }

    /**
     * These carry events rather than data to render; TriggerPrintTest and RequestUsbDetection hold
     * no payload at all.
     */
    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowToast(val msg: String, val type: ToastType) : SideEffect()
        data class ShowError(val error: Throwable) : SideEffect()
        object TriggerPrintTest : SideEffect()
        /** 请求执行 USB 设备检测 */
        object RequestUsbDetection : SideEffect()
    }
}
