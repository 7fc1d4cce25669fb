/*
 * Finds USB printers, opens an ESC-command USB port to one of them, and sends text or bitmap print
 * jobs through that port. detectPrinter returns display names, and connect resolves such a name
 * back to a UsbDevice and stores the open PortManager. Every print method reads the shared
 * portManager and isConnected state that connect sets and disconnect clears, so connect must
 * succeed before any printing. Each print loop sends one copy at a time and stops at the first
 * failed write.
 */
package cn.com.garmerio.psr_bar.utils

import android.content.Context
import android.graphics.Bitmap
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

import com.blankj.utilcode.util.LogUtils
import com.gprinter.bean.PrinterDevices
import com.gprinter.command.EscCommand
import com.gprinter.command.LabelCommand
import com.gprinter.io.PortManager
import com.gprinter.io.UsbPort
import com.gprinter.utils.Command
import com.gprinter.utils.ConnMethod

import kotlinx.coroutines.delay

/**
 * 芯烨云打印实现
 * 使用GPrinter SDK通过USB连接打印机并发送ESC打印指令
 *
 * 配置选项：
 * - 云打印配置通过setCloudConfig方法进行
 * - apiKey: 芯烨云API密钥
 * - printerId: 云打印机编号
 */
class XinyeCloudPrinterImpl : IPrinter {
    /**
     * Set only by connect and cleared by disconnect; every write in this class goes through this
     * port.
     */
    private var portManager: PortManager? = null
    /**
     * Mirrors whether connect produced a port; the text path checks only this flag, while
     * printBitmap also checks portManager.
     */
    private var isConnected = false
    private var currentDeviceName = ""
    private var currentUsbDevice: UsbDevice? = null
    private var apiKey: String = ""
    private var printerId: String = ""

    /**
     * 检测芯烨打印机设备
     */
    override suspend fun detectPrinter(context: Context): List<String> {
        // The USB_SERVICE cast assumes the platform returns a UsbManager.
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val printerDevices = mutableListOf<String>()

        // 枚举所有USB设备，查找可能的打印机设备
        usbManager.deviceList.values.forEach { device ->
            val deviceName = device.deviceName
            // productName and manufacturerName can be null, so they become empty strings and the
            // contains checks never fail on null.
            val productName = device.productName ?: ""
            val manufacturerName = device.manufacturerName ?: ""

            // 调试信息：记录所有USB设备
            LogUtils.d("检测USB设备 - 名称: $deviceName, 产品: $productName, 厂商: $manufacturerName, VID: ${String.format("0x%04X", device.vendorId)}, PID: ${String.format("0x%04X", device.productId)}")

            // 检查设备名称是否包含打印相关关键字
            if (productName.contains("Printer", true) ||
                productName.contains("printer", true) ||
                productName.contains("打印", true) ||
                deviceName.contains("Printer", true) ||
                manufacturerName.contains("Printer", true) ||
                manufacturerName.contains("打印", true)) {

                // 优先使用产品名称，如果没有则使用设备名称
                val displayName = if (productName.isNotEmpty()) productName else deviceName
                // Names found here are what connect later expects as its deviceName argument.
                printerDevices.add(displayName)
                LogUtils.i("检测到USB打印机: $displayName")
            }
        }

        // On no match, every USB device is logged so a printer whose names lack the keywords can
        // still be identified.
        if (printerDevices.isEmpty()) {
            LogUtils.w("未检测到USB打印机，系统中的所有USB设备:")
            usbManager.deviceList.values.forEach { device ->
                LogUtils.d("USB设备 - 名称: ${device.deviceName}, 产品: ${device.productName}, 厂商: ${device.manufacturerName}")
            }
        }

        return printerDevices
    }

    /**
     * 连接USB打印机
     */
    override suspend fun connect(context: Context, deviceName: String): Boolean {
        return try {
            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

            // 方法1：从PrinterDetector缓存中查找设备
            val cachedDevice = PrinterDetector.getDeviceInfo(deviceName)
            // Filled either from PrinterDetector's cache or by matching the name against the live
            // USB device list.
            var targetUsbDevice: UsbDevice? = null

            if (cachedDevice != null) {
                LogUtils.i("从缓存中找到设备: ${cachedDevice.displayName} -> ${cachedDevice.devicePath}")
                targetUsbDevice = cachedDevice.usbDevice
            } else {
                // 方法2：直接遍历USB设备列表查找
                targetUsbDevice = usbManager.deviceList.values.firstOrNull { device ->
                    (device.productName ?: "") == deviceName || device.deviceName == deviceName
                }
            }

            // Returns false without touching the stored state when no device matches the name.
            if (targetUsbDevice != null) {
                currentDeviceName = deviceName
                currentUsbDevice = targetUsbDevice

                LogUtils.i("找到芯烨云打印机设备: ${targetUsbDevice.deviceName}, 产品: ${targetUsbDevice.productName}")

                // The connection is built for USB with the ESC command set, so only ESC byte
                // streams are sent on this port.
                val printerDevices = PrinterDevices.Build()
                    .setContext(context)
                    .setConnMethod(ConnMethod.USB)
                    .setUsbDevice(targetUsbDevice)
                    .setCommand(Command.ESC)
                    .build()

                // Only the USB branch can run here because USB was set just above, so portManager
                // ends up non-null.
                portManager?.closePort()
                portManager = null
                isConnected = false
                portManager = when (printerDevices.getConnMethod()) {
                    ConnMethod.USB -> {
                        val usbPort = UsbPort(printerDevices)
                        usbPort.openPort()
                        usbPort
                    }
                    else -> null
                }

                // true is returned whenever a device was found and no exception was thrown; a
                // thrown openPort ends in the catch and returns false.
                isConnected = portManager != null
                LogUtils.i("芯烨云打印机连接成功: $deviceName, portManager: ${portManager != null}")
                true
            } else {
                LogUtils.e("未找到芯烨云打印机: $deviceName")
                false
            }
        } catch (e: Exception) {
            LogUtils.e("芯烨云打印机连接异常: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    /**
     * Closes the port and resets all connection state, so a later print reports that no printer is
     * connected until connect runs again.
     */
    override fun disconnect() {
        portManager?.closePort()
        portManager = null
        isConnected = false
        currentDeviceName = ""
        currentUsbDevice = null
        LogUtils.i("芯烨云打印机已断开连接")
    }

    override fun isConnected(): Boolean = isConnected

    /**
     * 打印测试小票
     */
    override suspend fun printTestReceipt(copyCount:Int,blankRowCount: Int,onSuccess: () -> Unit, onError: (String) -> Unit) {
        // Only the flag is checked here; sendPrintCommand checks portManager again on its own.
        if (!isConnected) {
            onError("打印机未连接")
            return
        }

        try {
            // With copyCount 0 the loop never runs and onSuccess is called without printing
            // anything.
            for (i in 0 until copyCount) {
                // For blankRowCount 3 each copy is "hello!" followed by 2 + 3 = 5 newlines.
                val content = buildString {
                    append("hello!\n\n")
                    for (i in 0 until blankRowCount) {
                        append("\n")
                    }
                }
                // 发送打印指令
                val success = sendPrintCommand(content)
                if (success) {
                    // The 300 ms pause comes after each successful write, before the next copy.
                    delay(300)
                } else {
                    onError("打印指令发送失败")
                    return
                }

            }
            onSuccess()
        } catch (e: Exception) {
            onError("打印失败: ${e.message}")
        }
    }

    /**
     * 打印位图
     */
    override suspend fun printBitmap(bitmap:Bitmap,paperWidth: Int,copyCount:Int,blankRowCount:Int,onSuccess: () -> Unit, onError: (String) -> Unit) {
      // Both the port and the flag must be present; the port is also read again below through a
      // safe call.
      if (portManager == null || !isConnected()) {
          LogUtils.e("打印机未连接: portManager=${portManager != null}, isConnected=${isConnected()}")
          onError("打印机未连接，请先连接打印机")
          return
      }

      try {
          LogUtils.i("开始打印图片: 宽度=${bitmap.width}, 高度=${bitmap.height}, 纸张宽度=$paperWidth, 打印联数=$copyCount")

          for (i in 0 until copyCount) {
              // A fresh EscCommand for each copy keeps one copy's bytes from being added to the
              // next.
              val escCommand = EscCommand()
              escCommand.addInitializePrinter()
              // paperWidth is passed through to drawImage unchanged, so it uses whatever unit that
              // method expects.
              escCommand.drawImage(bitmap, paperWidth)

              //打印结束后添加的空白行数
              for (i in 0 until blankRowCount){
                  // Each blank row adds a print-and-feed command plus a newline character, so the
                  // paper moves on twice per row.
                  escCommand.addPrintAndLineFeed()
                  escCommand.addText("\n")
              }

              // Order matters: the last buffered line is fed out before the cut, then the pulse
              // command is sent and the printer is reset for the next job.
              escCommand.addPrintAndLineFeed()
              escCommand.addCutPaper()
              escCommand.addGeneratePlus(LabelCommand.FOOT.F2, 255.toByte(), 255.toByte())
              escCommand.addInitializePrinter()

              LogUtils.i("发送打印指令，指令长度: ${escCommand.command.size}")
              // A missing port counts as a failed write instead of throwing.
              val success = portManager?.writeDataImmediately(escCommand.command) ?: false
              LogUtils.i("打印指令发送结果: $success")
              if (success) {
                  delay(300)
              } else {
                  // A failed copy stops the loop, so copies already sent stay printed and
                  // onSuccess is not called.
                  onError("打印指令发送失败")
                  return
              }
          }
          LogUtils.i("打印完成")
          onSuccess()
      } catch (e: Exception) {
          LogUtils.e("打印失败: ${e.message}")
          e.printStackTrace()
          onError("打印失败: ${e.message}")
      }
    }

    /**
     * 发送打印命令到芯烨云打印机
     */
    private suspend fun sendPrintCommand(content: String): Boolean {
        // Returns true only when the port exists and the write reports success; any exception
        // becomes false.
        return try {
            LogUtils.i("芯烨云打印机发送文本: $content")

            // 通过USB端口发送打印命令
            if (portManager != null) {
                // 构建ESC打印指令
                val escCommand = EscCommand()
                // Each call is its own job: reset, text, then cut, so every test copy is cut
                // apart.
                escCommand.addInitializePrinter()
                escCommand.addText(content)
                escCommand.addCutPaper()

                val success = portManager?.writeDataImmediately(escCommand.command) ?: false
                LogUtils.i("芯烨云打印机发送结果: $success")
                success
            } else {
                LogUtils.e("portManager为空，无法发送打印命令")
                false
            }
        } catch (e: Exception) {
            LogUtils.e("发送打印命令异常: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    /**
     * 设置云打印配置信息
     */
    fun setCloudConfig(apiKey: String, printerId: String) {
        this.apiKey = apiKey
        this.printerId = printerId
    }
}
