/*
 * Fans each posted barcode out to every registered callback and forwards keyboard-scan mode
 * changes to a single handler.
 */
package cn.com.garmerio.psr_bar.utils

class HotSpot {
    /**
     * This must be assigned before setKeyboardScanMode is called, or that call throws because the
     * property is uninitialized.
     */
    lateinit var onKeyBoardScanModeChange: (Boolean) -> Unit
    private val barcodeReceivers = mutableListOf<(String) -> Unit>()

    fun registerBarcodeReceiver(receiver: (String) -> Unit) {
        barcodeReceivers.add(receiver)
    }

    fun unregisterBarcodeReceiver(receiver: (String) -> Unit) {
        barcodeReceivers.remove(receiver)
    }

    fun clearBarcodeReceiver() {
        barcodeReceivers.clear()
    }

    fun postBarCode(barcode: String) {
        barcodeReceivers.forEach { it.invoke(barcode) }
    }

    fun setKeyboardScanMode(isActive: Boolean) {
        onKeyBoardScanModeChange.invoke(isActive)
    }
}
