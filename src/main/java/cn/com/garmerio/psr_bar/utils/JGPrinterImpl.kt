/*
 * Implements IPrinter over USB with the gprinter SDK: it finds printer-like USB devices by name,
 * opens a UsbPort to one, and sends ESC command buffers for test receipts or bitmaps.
 * detectPrinter returns display names, and connect takes such a name, resolving it first through
 * PrinterDetector's cache and otherwise by matching product or device name. The portManager field
 * is the shared connection state; it is set only after the SDK's success callback and cleared by
 * disconnect. Both print methods therefore need a successful connect first, and they refuse to
 * print otherwise.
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
import com.gprinter.utils.CallbackListener
import com.gprinter.utils.Command
import com.gprinter.utils.ConnMethod
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 佳博打印机实现类
 */
class JGPrinterImpl : IPrinter {

    /**
     * Holds the open port only after a connection has been confirmed; null means not connected,
     * and isConnected also checks its connectStatus.
     */
    private var portManager: PortManager? = null

    /**
     * Lists each attached device whose product, device or manufacturer name looks like a printer,
     * and returns an empty list when nothing matches; the returned strings are what connect later
     * accepts as deviceName.
     */
    override suspend fun detectPrinter(context: Context): List<String> {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val printerList = mutableListOf<String>()

        // 枚举所有USB设备
        usbManager.deviceList.values.forEach { device ->
            val deviceName = device.deviceName
            // productName and manufacturerName are nullable on UsbDevice, so empty strings replace
            // null and the contains() checks simply fail for them.
            val productName = device.productName ?: ""
            val manufacturerName = device.manufacturerName ?: ""
            
            // 输出详细信息以便调试
            LogUtils.d("检测USB设备 - 名称: $deviceName, 产品: $productName, 厂商: $manufacturerName, VID: ${String.format("0x%04X", device.vendorId)}, PID: ${String.format("0x%04X", device.productId)}")
            
            // 检查是否为打印设备（支持多种检测方式）
            val isPrinter = productName.contains("Printer", ignoreCase = true) ||
                    productName.contains("printer", ignoreCase = true) ||
                    productName.contains("打印", ignoreCase = true) ||
                    deviceName.contains("Printer", ignoreCase = true) ||
                    manufacturerName.contains("Printer", ignoreCase = true) ||
                    manufacturerName.contains("打印", ignoreCase = true)
            
            if (isPrinter) {
                // The product name is preferred; a device whose productName is null or empty is
                // listed by its deviceName path instead.
                val displayName = if (productName.isNotEmpty()) productName else deviceName
                printerList.add(displayName)
                LogUtils.i("检测到USB打印机: $displayName")
            }
        }

        // 如果没有找到，尝试列出所有USB设备用于调试
        if (printerList.isEmpty()) {
            // A second pass over the same device list, used only for logging when nothing was
            // recognized.
            LogUtils.w("未检测到USB打印机，系统中的所有USB设备:")
            usbManager.deviceList.values.forEach { device ->
                LogUtils.d("USB设备 - 名称: ${device.deviceName}, 产品: ${device.productName}, 厂商: ${device.manufacturerName}")
            }
        }

        return printerList
    }

    /**
     * Resolves the name to a UsbDevice and delegates to connectWithRetry; returns false without
     * any attempt when no device matches.
     */
    override suspend fun connect(context: Context, deviceName: String): Boolean {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val usbDevice: UsbDevice? = run {
            // 优先从缓存中查找
            val deviceInfo = PrinterDetector.getDeviceInfo(deviceName)
            // A cache hit wins even if a live device carries the same name; the live lookup
            // otherwise takes the first device whose product name or device name equals the
            // argument exactly.
            if (deviceInfo != null) {
                LogUtils.i("从缓存中找到设备: ${deviceInfo.displayName} -> ${deviceInfo.devicePath}")
                deviceInfo.usbDevice
            } else {
                // 如果缓存中找不到，再实时查找
                usbManager.deviceList.values.find { device ->
                    val productName = device.productName ?: ""
                    val devName = device.deviceName
                    productName == deviceName || devName == deviceName
                }
            }
        }

        if (usbDevice == null) {
            LogUtils.e("未找到佳博打印机: $deviceName")
            return false
        }

        LogUtils.i("找到佳博打印机设备: ${usbDevice.deviceName}, 产品: ${usbDevice.productName}")

        // 带重试的连接
        return connectWithRetry(context, usbDevice, maxRetries = 3)
    }

    /**
     * 带重试机制的连接
     */
    private suspend fun connectWithRetry(context: Context, usbDevice: UsbDevice, maxRetries: Int = 3): Boolean {
        // With maxRetries 3, attempts 0, 1 and 2 run, each costing a 500 ms wait, up to 5000 ms
        // for the callback and a 1000 ms pause on failure, so a connect that fails every time
        // lasts roughly 19.5 seconds.
        repeat(maxRetries) { attempt ->
            var usbPort: UsbPort? = null
            try {
                // Every attempt, including the first, starts by closing any current port and
                // clearing portManager, so an earlier successful connection is dropped before the
                // new one is built.
                LogUtils.i("佳博打印机连接尝试 (第${attempt + 1}次)")
                
                // 先断开现有连接
                disconnect()
                
                // 等待断开
                delay(500)
                
                // 使用 CompletableDeferred 来处理异步回调
                val deferred = CompletableDeferred<Boolean>()
                
                // The listener turns the SDK's asynchronous result into deferred: onSuccess
                // completes it with true and onFailure with false, while the other callbacks only
                // log.
                val printerDevices = PrinterDevices.Build()
                    .setContext(context)
                    .setConnMethod(ConnMethod.USB)
                    .setUsbDevice(usbDevice)
                    .setCommand(Command.ESC)
                    .setCallbackListener(object : CallbackListener {
                        override fun onConnecting() {
                            LogUtils.i("佳博打印机连接中...")
                        }

                        override fun onCheckCommand() {
                            LogUtils.i("佳博打印机命令检查通过")
                        }

                        override fun onSuccess(printerDevices: PrinterDevices?) {
                            LogUtils.i("佳博打印机连接成功回调")
                            // A second complete call on an already finished deferred has no
                            // effect, so only the first of success or failure counts.
                            deferred.complete(true)
                        }

                        override fun onReceive(data: ByteArray) {
                            LogUtils.d("佳博打印机接收数据: ${data.contentToString()}")
                        }

                        override fun onFailure() {
                            LogUtils.e("佳博打印机连接失败回调")
                            deferred.complete(false)
                        }

                        override fun onDisconnect() {
                            LogUtils.w("佳博打印机断开连接")
                        }
                    })
                    .build()

                // usbPort stays null only if the built device reports a method other than USB;
                // that attempt then counts as failed.
                if (printerDevices.connMethod == ConnMethod.USB) {
                    usbPort = UsbPort(printerDevices)
                    LogUtils.i("创建UsbPort并打开连接")
                    // 打开连接，这会触发异步的连接流程
                    usbPort.openPort()
                }

                // 等待连接回调（设置超时）
                val connected = withTimeoutOrNull(5000) {
                    deferred.await()
                } ?: false

                // portManager is assigned only here, after confirmed success, so the print methods
                // never see a port whose connection was not confirmed.
                if (connected && usbPort != null) {
                    // 连接成功后才设置 portManager
                    portManager = usbPort
                    LogUtils.i("佳博打印机连接成功，portManager已初始化: ${portManager?.connectStatus}")
                    return true
                }

                LogUtils.w("佳博打印机第${attempt + 1}次连接失败，准备重试...")
                // The failed port is closed here because disconnect on the next attempt only
                // reaches whatever portManager holds.
                usbPort?.closePort()
                
                // 等待后重试
                delay(1000)
            } catch (e: CancellationException) {
                usbPort?.closePort()
                throw e
            } catch (e: Exception) {
                LogUtils.e("佳博打印机连接异常: ${e.message}")
                e.printStackTrace()
                usbPort?.closePort()
                // An exception closes the port but skips the pause and goes straight to the next
                // attempt; on the last attempt it returns false at once.
                if (attempt == maxRetries - 1) {
                    return false
                }
            }
        }
        
        // Reached when the last attempt fails without throwing.
        return false
    }

    /**
     * Does nothing to a port when none is held, and always clears the field afterwards.
     */
    override fun disconnect() {
        portManager?.closePort()
        portManager = null
    }

    override fun isConnected(): Boolean {
        // The comparison with true makes a null portManager read as not connected.
        return portManager?.connectStatus == true
    }

    /**
     * Sends copyCount separate buffers, each made of an initialize, a fixed text line,
     * blankRowCount feed pairs and a cut; for example, copyCount 2 and blankRowCount 3 writes two
     * buffers with three feed pairs each.
     */
    override suspend fun printTestReceipt(
        copyCount: Int,
        blankRowCount: Int,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Reports through onError and returns instead of throwing when no confirmed port is held.
        if (portManager == null || !isConnected()) {
            onError("打印机未连接，请先连接打印机")
            return
        }

        try {
            repeat(copyCount) {
                val esc = EscCommand()
                esc.addInitializePrinter()
                esc.addText("hello!\n\n")
                repeat(blankRowCount) {
                    esc.addPrintAndLineFeed()
                    esc.addText("\n")
                }
                esc.addCutPaper()

                // The boolean from writeDataImmediately decides success; a false result stops the
                // remaining copies, reports an error and skips onSuccess.
                val success = portManager?.writeDataImmediately(esc.command) ?: false
                if (!success) {
                    onError("打印指令发送失败")
                    return
                }

                // 每联之间延迟
                delay(300)
            }

            // Reached only after every copy was written; a copyCount of zero or less writes
            // nothing and still reports success.
            onSuccess()
        } catch (e: Exception) {
            // Exceptions from building or writing become an onError message rather than
            // propagating to the caller.
            onError("打印失败: ${e.message}")
        }
    }

    /**
     * Same flow as printTestReceipt, but each copy draws the bitmap with paperWidth, adds one more
     * line feed after the blank rows, cuts, and appends further commands before a closing
     * initialize.
     */
    override suspend fun printBitmap(
        bitmap: Bitmap,
        paperWidth: Int,
        copyCount: Int,
        blankRowCount: Int,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        if (portManager == null || !isConnected()) {
            LogUtils.e("打印机未连接: portManager=${portManager != null}, isConnected=${isConnected()}")
            onError("打印机未连接，请先连接打印机")
            return
        }

        try {
            LogUtils.i("开始打印图片: 宽度=${bitmap.width}, 高度=${bitmap.height}, 纸张宽度=$paperWidth, 打印联数=$copyCount")
            
            // The whole command, bitmap included, is rebuilt for each copy, and the 300 ms delay
            // also follows the last copy.
            repeat(copyCount) {
                val esc = EscCommand()
                esc.addInitializePrinter()
                esc.drawImage(bitmap, paperWidth)
                repeat(blankRowCount) {
                    esc.addPrintAndLineFeed()
                    esc.addText("\n")
                }
                esc.addPrintAndLineFeed()
                esc.addCutPaper()
                esc.addGeneratePlus(LabelCommand.FOOT.F2, 0xFF.toByte(), 0xFF.toByte())
                esc.addInitializePrinter()

                LogUtils.i("发送打印指令，指令长度: ${esc.command.size}")
                val success = portManager?.writeDataImmediately(esc.command) ?: false
                LogUtils.i("打印指令发送结果: $success")
                
                // As in printTestReceipt, the first failed write ends the loop: copies before it
                // were already sent, yet only onError is called.
                if (!success) {
                    onError("打印指令发送失败")
                    return
                }

                // 每联之间延迟
                delay(300)
            }

            LogUtils.i("打印完成")
            onSuccess()
        } catch (e: Exception) {
            LogUtils.e("打印失败: ${e.message}")
            e.printStackTrace()
            onError("打印失败: ${e.message}")
        }
    }
}
