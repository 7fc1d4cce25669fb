/*
 * Finds the USB printers attached to this device through UsbManager and remembers each one under
 * the display name it returns, so the printer implementations can turn a saved name back into its
 * UsbDevice and the settings screen can tell which printer type drives it. A device counts as a
 * printer when it exposes a printer-class interface or when its product, device or manufacturer
 * name says so. The display name is the product name, or the device path when that is empty or
 * already used by another attached printer.
 * Each detectAllPrinters call replaces the cache with what is attached at that moment.
 */
package cn.com.garmerio.psr_bar.utils

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.blankj.utilcode.util.LogUtils

/**
 * USB打印机检测器
 * 枚举USB设备，识别打印机及其类型，并缓存设备信息供连接时使用
 */
object PrinterDetector {

    /**
     * One detected printer: the name shown and saved in settings, the device path, the device
     * itself and the printer type that PrinterFactory builds for it.
     */
    data class PrinterDeviceInfo(
        val displayName: String,
        val devicePath: String,
        val usbDevice: UsbDevice,
        val printerType: String,
    )

    private val deviceCache = linkedMapOf<String, PrinterDeviceInfo>()

    /**
     * 检测所有USB打印机，返回显示名称列表
     */
    fun detectAllPrinters(context: Context): List<String> {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val detected = linkedMapOf<String, PrinterDeviceInfo>()

        usbManager.deviceList.values.forEach { device ->
            val productName = device.productName ?: ""
            val manufacturerName = device.manufacturerName ?: ""
            LogUtils.d("检测USB设备 - 名称: ${device.deviceName}, 产品: $productName, 厂商: $manufacturerName")

            if (hasPrinterInterface(device) || isPrinterName(device.deviceName, productName, manufacturerName)) {
                val displayName = if (productName.isNotEmpty() && !detected.containsKey(productName)) productName else device.deviceName
                val printerType = detectPrinterType(productName, manufacturerName)
                detected[displayName] = PrinterDeviceInfo(displayName, device.deviceName, device, printerType)
                LogUtils.i("检测到USB打印机: $displayName ($printerType)")
            }
        }

        synchronized(deviceCache) {
            deviceCache.clear()
            deviceCache.putAll(detected)
        }
        return detected.keys.toList()
    }

    /**
     * 获取已检测设备的信息，未检测到时返回null
     */
    fun getDeviceInfo(displayName: String): PrinterDeviceInfo? = synchronized(deviceCache) {
        deviceCache[displayName]
    }

    /**
     * 获取设备对应的打印机类型；不在缓存中的名称按名称判断，默认为佳博USB打印机
     */
    fun getPrinterType(displayName: String): String {
        return getDeviceInfo(displayName)?.printerType ?: detectPrinterType(displayName, "")
    }

    private fun detectPrinterType(productName: String, manufacturerName: String): String {
        val names = listOf(productName, manufacturerName)
        return when {
            names.any { it.contains("美团") || it.contains("Meituan", ignoreCase = true) } -> "MEITUAN_USB"
            names.any { it.contains("芯烨") || it.contains("Xprinter", ignoreCase = true) } -> "XINYECLOUD"
            else -> "JGPRINTER"
        }
    }

    private fun isPrinterName(deviceName: String, productName: String, manufacturerName: String): Boolean {
        return productName.contains("Printer", ignoreCase = true) ||
                productName.contains("打印") ||
                deviceName.contains("Printer", ignoreCase = true) ||
                manufacturerName.contains("Printer", ignoreCase = true) ||
                manufacturerName.contains("打印")
    }

    private fun hasPrinterInterface(device: UsbDevice): Boolean {
        for (index in 0 until device.interfaceCount) {
            if (device.getInterface(index).interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
                return true
            }
        }
        return false
    }
}
