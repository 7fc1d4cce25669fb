/*
 * Drives a USB receipt printer through the IPrinter contract using Android's USB host API.
 * detectPrinter and connect both pick devices that expose a printer-class interface with a bulk
 * OUT endpoint. If runtime USB permission is missing, connect gets it through a one-shot
 * broadcast. openDevice then claims the interface and stores the connection, interface and
 * endpoint in shared fields. The print methods build ESC/POS buffers with EscCommand and push them
 * through writeBytes in chunks, and they refuse to run until connect has succeeded. disconnect
 * releases and clears that state, and openDevice calls it first so a reconnect never keeps the
 * previous claim.
 */
package cn.com.garmerio.psr_bar.utils

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.gprinter.command.EscCommand
import com.gprinter.command.LabelCommand
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Keeps at most one open connection, and isConnected is true only while openDevice has set all
 * three of connection, endpoint and interface.
 */
class MeituanUsbPrinterImpl : IPrinter {
    companion object {
        private const val ACTION_USB_PERMISSION = "cn.com.garmerio.psr_bar.USB_PRINTER_PERMISSION"
        /**
         * Upper bound for one bulkTransfer call: 40,000 bytes go out as 16,384 + 16,384 + 7,232.
         */
        private const val MAX_TRANSFER_SIZE = 16 * 1024
        /**
         * Per-chunk bulkTransfer timeout in milliseconds.
         */
        private const val TIME_OUT = 100000
        /**
         * How long requestPermission waits for the user's answer before treating it as a denial.
         */
        private const val PERMISSION_TIMEOUT_MS = 30_000L
    }

    private var usbManager: UsbManager? = null
    private var connection: UsbDeviceConnection? = null
    private var printerEndpoint: UsbEndpoint? = null
    private var printerInterface: UsbInterface? = null

    /**
     * Set while a permission request is outstanding, and disconnect clears both.
     */
    private var pendingPermission: CompletableDeferred<Boolean>? = null
    private var pendingDevice: UsbDevice? = null
    /**
     * Kept so the receiver can be unregistered either from its own onReceive or after a timeout.
     */
    private var permissionReceiver: BroadcastReceiver? = null

    /**
     * Returns display names rather than raw device paths, and connect accepts them because
     * findDevice also matches on toDisplayName.
     */
    override suspend fun detectPrinter(context: Context): List<String> {
        val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val printerDevices = manager.deviceList.values.filter { device ->
            findPrinterInterface(device) != null
        }
        val names = printerDevices.map { it.toDisplayName() }
        LogUtils.i("美团USB打印机检测结果: ${names.joinToString()}")
        return names
    }

    /**
     * Returns false when the device is not found, when permission is denied or times out, or when
     * opening fails.
     */
    override suspend fun connect(context: Context, deviceName: String): Boolean {
        // The application context outlives any Activity, so the receiver registered in
        // requestPermission stays valid while the user decides.
        val appContext = context.applicationContext
        val manager = appContext.getSystemService(Context.USB_SERVICE) as UsbManager
        usbManager = manager

        val device = findDevice(manager, deviceName)
        if (device == null) {
            LogUtils.e("未找到美团USB打印机: $deviceName")
            return false
        }

        // A device that already has permission skips the dialog.
        if (manager.hasPermission(device)) {
            return openDevice(manager, device)
        }

        val permissionGranted = requestPermission(appContext, manager, device)
        if (!permissionGranted) {
            LogUtils.e("美团USB打印机USB权限被拒绝: ${device.toDisplayName()}")
            return false
        }

        return openDevice(manager, device)
    }

    /**
     * The interface release sits in try so that a failure there still reaches close and the field
     * resets. It can be called with nothing open, because every step tolerates null.
     */
    override fun disconnect() {
        try {
            val usbInterface = printerInterface
            if (usbInterface != null) {
                connection?.releaseInterface(usbInterface)
            }
        } catch (ex: Exception) {
            LogUtils.w("释放美团USB打印机接口异常: ${ex.message}")
        }

        connection?.close()
        connection = null
        printerEndpoint = null
        printerInterface = null
        pendingPermission = null
        pendingDevice = null
    }

    override fun isConnected(): Boolean {
        return connection != null && printerEndpoint != null && printerInterface != null
    }

    override suspend fun printTestReceipt(
        copyCount: Int,
        blankRowCount: Int,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        if (!isConnected()) {
            onError("美团USB打印机未连接，请先连接打印机")
            return
        }

        try {
            // Each copy is a separate job: initialize, two text lines, blank feeds, cut. A failed
            // write stops the remaining copies, and onSuccess is then never called.
            repeat(copyCount) {
                val esc = EscCommand()
                esc.addInitializePrinter()
                esc.addText("Meituan USB Printer\n")
                esc.addText("Print test success\n\n")
                repeat(blankRowCount) {
                    esc.addPrintAndLineFeed()
                }
                esc.addCutPaper()
                if (!writeBytes(esc.command.toByteArray())) {
                    onError("打印指令发送失败")
                    return
                }
                // Waits 300 ms after each copy before the next job is sent.
                delay(300)
            }
            onSuccess()
        } catch (ex: Exception) {
            onError("打印失败: ${ex.message}")
        }
    }

    override suspend fun printBitmap(
        bitmap: Bitmap,
        paperWidth: Int,
        copyCount: Int,
        blankRowCount: Int,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        if (!isConnected()) {
            onError("美团USB打印机未连接，请先连接打印机")
            return
        }

        try {
            repeat(copyCount) {
                // With copyCount 2 and blankRowCount 3, each of the two jobs holds the image, 3 +
                // 1 line feeds, a cut, the generate-plus command and a trailing initialize.
                val esc = EscCommand().apply {
                    addInitializePrinter()
                    drawImage(bitmap, paperWidth)
                    repeat(blankRowCount) { addPrintAndLineFeed() }
                    addPrintAndLineFeed()
                    addCutPaper()
                    addGeneratePlus(LabelCommand.FOOT.F2, 0xFF.toByte(), 0xFF.toByte())
                    addInitializePrinter()
                }
                if (!writeBytes(esc.command.toByteArray())) {
                    onError("打印指令发送失败")
                    return
                }
                delay(300)
            }
            onSuccess()
        } catch (ex: Exception) {
            LogUtils.e("美团USB打印失败: ${ex.message}")
            onError("打印失败: ${ex.message}")
        }
    }

    private suspend fun requestPermission(
        context: Context,
        manager: UsbManager,
        device: UsbDevice
    ): Boolean {
        // A random suffix makes the action unique per request, so a broadcast answering an earlier
        // request cannot complete this one.
        val action = "$ACTION_USB_PERMISSION.${UUID.randomUUID()}"
        val permissionResult = CompletableDeferred<Boolean>()
        pendingPermission = permissionResult
        pendingDevice = device

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiveContext: Context, intent: Intent) {
                if (intent.action != action) return

                @Suppress("DEPRECATION")
                val receivedDevice = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
                } else {
                    intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
                }
                val granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                // Matching on the deviceName path ignores results for other devices, and the wait
                // goes on.
                if (receivedDevice?.deviceName == device.deviceName) {
                    // complete takes effect once, so later broadcasts cannot change the result.
                    permissionResult.complete(granted)
                    unregisterPermissionReceiver(context)
                }
            }
        }
        permissionReceiver = receiver

        // Registered as not exported, so it only receives broadcasts from within this app. The
        // PendingIntent below is pinned to this package so it still matches.
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(action),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // FLAG_MUTABLE lets the system add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to the intent
        // it sends.
        val permissionIntent = PendingIntent.getBroadcast(
            context,
            0,
            Intent(action).setPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        manager.requestPermission(device, permissionIntent)

        val granted = try {
            withTimeoutOrNull(PERMISSION_TIMEOUT_MS) {
                permissionResult.await()
            }
        } catch (ex: CancellationException) {
            unregisterPermissionReceiver(context)
            throw ex
        }
        // A null result means the timeout fired before onReceive ran, so the receiver is removed
        // here instead.
        if (granted == null) {
            unregisterPermissionReceiver(context)
            return false
        }
        return granted
    }

    /**
     * A failed unregister is only logged, and the field is cleared in any case, so a second call
     * does nothing.
     */
    private fun unregisterPermissionReceiver(context: Context) {
        permissionReceiver?.let {
            try {
                context.unregisterReceiver(it)
            } catch (ex: Exception) {
                LogUtils.w("注销美团USB权限广播异常: ${ex.message}")
            }
        }
        permissionReceiver = null
    }

    private fun openDevice(manager: UsbManager, device: UsbDevice): Boolean {
        // Both lookups run before disconnect, so a device without a usable interface leaves the
        // current connection untouched.
        val usbInterface = findPrinterInterface(device) ?: return false
        val endpoint = findBulkOutEndpoint(usbInterface) ?: return false

        disconnect()
        val usbConnection = manager.openDevice(device) ?: return false
        // With force set to true, a kernel driver bound to the interface is detached. On failure
        // the new connection is closed and the fields stay null.
        if (!usbConnection.claimInterface(usbInterface, true)) {
            usbConnection.close()
            return false
        }

        connection = usbConnection
        printerInterface = usbInterface
        printerEndpoint = endpoint
        LogUtils.i("美团USB打印机已连接: ${device.toDisplayName()}")
        return true
    }

    /**
     * Returns false when not connected or when any chunk reports a negative count. A non-negative
     * count advances offset by the full chunk length.
     */
    private fun writeBytes(bytes: ByteArray): Boolean {
        val usbConnection = connection ?: return false
        val endpoint = printerEndpoint ?: return false
        var offset = 0
        while (offset < bytes.size) {
            val length = minOf(MAX_TRANSFER_SIZE, bytes.size - offset)
            val chunk = bytes.copyOfRange(offset, offset + length)
            val transferred = usbConnection.bulkTransfer(endpoint, chunk, chunk.size, TIME_OUT)
            if (transferred < 0) {
                LogUtils.e("美团USB打印数据发送失败，offset=$offset, length=$length")
                return false
            }
            offset += length
        }
        return true
    }

    /**
     * Tries PrinterDetector's device info first, then returns the first attached device whose
     * path, product name or display name equals deviceName.
     */
    private fun findDevice(manager: UsbManager, deviceName: String): UsbDevice? {
        PrinterDetector.getDeviceInfo(deviceName)?.usbDevice?.let {
            return it
        }
        return manager.deviceList.values.firstOrNull { device ->
            device.deviceName == deviceName ||
                device.productName == deviceName ||
                device.toDisplayName() == deviceName
        }
    }

    private fun UsbDevice.toDisplayName(): String {
        // A null or blank productName falls back to the device path, which then gets the suffix
        // unless it contains a keyword.
        val name = productName?.takeIf { it.isNotBlank() } ?: deviceName
        // Both keyword checks ignore case, so a name that already carries either keyword is
        // returned unchanged.
        return if (name.contains("美团", ignoreCase = true) || name.contains("Meituan", ignoreCase = true)) {
            name
        } else {
            "$name (美团USB)"
        }
    }

    /**
     * Only the first printer-class interface that also has a bulk OUT endpoint is used.
     */
    private fun findPrinterInterface(device: UsbDevice): UsbInterface? {
        for (index in 0 until device.interfaceCount) {
            val usbInterface = device.getInterface(index)
            if (usbInterface.interfaceClass == UsbConstants.USB_CLASS_PRINTER &&
                findBulkOutEndpoint(usbInterface) != null
            ) {
                return usbInterface
            }
        }
        return null
    }

    /**
     * Returns the first bulk endpoint that points from host to device, skipping control, interrupt
     * and IN endpoints.
     */
    private fun findBulkOutEndpoint(usbInterface: UsbInterface): UsbEndpoint? {
        for (index in 0 until usbInterface.endpointCount) {
            val endpoint = usbInterface.getEndpoint(index)
            if (endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                endpoint.direction == UsbConstants.USB_DIR_OUT
            ) {
                return endpoint
            }
        }
        return null
    }
}
