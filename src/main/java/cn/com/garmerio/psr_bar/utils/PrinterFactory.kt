/*
 * Builds the IPrinter implementation for a printer type name, as PrinterManager stores it. The
 * Sunmi built-in printer has no IPrinter: MainActivity drives it through the Sunmi SDK, so that
 * type gets no instance. Any other unknown type is treated as a generic USB printer.
 */
package cn.com.garmerio.psr_bar.utils

/**
 * 打印机工厂
 */
object PrinterFactory {

    fun createPrinter(printerType: String): IPrinter? {
        return when (printerType) {
            "MEITUAN_INNER" -> MeituanInnerPrinterImpl()
            "MEITUAN_USB" -> MeituanUsbPrinterImpl()
            "XINYECLOUD" -> XinyeCloudPrinterImpl()
            "SUNMI_INNER" -> null
            else -> JGPrinterImpl()
        }
    }
}
