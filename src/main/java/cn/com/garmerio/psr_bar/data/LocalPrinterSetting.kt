/*
 * The printer setting kept on this device: which printer back end is used (printerType, one of
 * "JGPRINTER", "MEITUAN_USB", "XINYECLOUD", "MEITUAN_INNER" or "SUNMI_INNER"), whether it is a
 * built-in printer, the chosen USB device name, the paper width in dots (384 for 58 mm, 576 for
 * 80 mm), and how many copies and trailing blank rows each print gets. Every field has a default,
 * so LocalPrinterSetting() is the setting of a fresh install: a USB printer, none chosen yet.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

//本地打印机设置
@Serializable
data class LocalPrinterSetting(
    var printerType: String = "JGPRINTER",
    var useInnerPrinter: Boolean = false,
    var usbDeviceName: String = "",
    var paperWidth: Int = 384,
    var copyCount: Int = 1,
    var blankRowCount: Int = 0,
)
