/*
 * Drives a built-in receipt printer that is reached only through a separate Android service, using
 * hand-written Binder transactions instead of a generated proxy. connect binds the service, waits
 * for its IBinder and keeps it in printerBinder; the status probes and every print call reuse that
 * binder. Print jobs are built as ESC/POS bytes with EscCommand and sent one copy at a time. Each
 * copy waits for a callback Binder that the service invokes on success or failure. disconnect
 * unbinds and clears the shared state, so connect must run again before printing.
 */
package cn.com.garmerio.psr_bar.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import com.blankj.utilcode.util.LogUtils
import com.gprinter.command.EscCommand
import com.gprinter.command.LabelCommand
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 美团内置打印机实现类
 */
class MeituanInnerPrinterImpl : IPrinter {

    /**
     * The transaction codes must match the codes the remote side dispatches on. The print call and
     * the success callback share a number because they go to different Binder objects with
     * different descriptors.
     */
    companion object {
        const val MEITUAN_INNER_DEVICE_NAME = "美团内置打印机"

        private const val MEITUAN_PRINTER_SERVICE_PACKAGE = "com.meituan.printerservice2"
        private const val MEITUAN_PRINTER_SERVICE_CLASS = "com.sankuai.hardware.PrinterService"

        private const val PRINTER_MANAGER_DESCRIPTOR =
            "com.meituan.printerservice2.PrinterManager"
        private const val PRINT_CALLBACK_DESCRIPTOR =
            "com.meituan.printerservice2.PrintCallback"

        /**
         * Binding waits at most 3 s for onServiceConnected. Each print copy waits at most 15 s for
         * its callback before it counts as a timeout.
         */
        private const val BIND_TIMEOUT_MS = 3000L
        private const val PRINT_TIMEOUT_MS = 15000L

        private const val TRANSACTION_PRINT = IBinder.FIRST_CALL_TRANSACTION
        private const val TRANSACTION_CALLBACK_SUCCESS = IBinder.FIRST_CALL_TRANSACTION
        private const val TRANSACTION_CALLBACK_FAILURE = IBinder.FIRST_CALL_TRANSACTION + 1
        private const val TRANSACTION_CHECK_PRINTER_CONNECTION = IBinder.FIRST_CALL_TRANSACTION + 2
        private const val TRANSACTION_IS_PRINTER_EXIST = IBinder.FIRST_CALL_TRANSACTION + 3
        private const val TRANSACTION_GET_PAPER_TYPE = IBinder.FIRST_CALL_TRANSACTION + 4
        private const val TRANSACTION_GET_PRINTER_STATUS = IBinder.FIRST_CALL_TRANSACTION + 12
    }

    /**
     * These fields form the connection state. connect and bindPrinterService set them, and
     * disconnect clears all three. printerBinder is also cleared by the service-disconnect
     * callback.
     */
    private var appContext: Context? = null
    private var serviceConnection: ServiceConnection? = null
    private var printerBinder: IBinder? = null

    /**
     * Detection is a full connect. The list holds the fixed device name only when both the
     * existence and connection probes report true.
     */
    override suspend fun detectPrinter(context: Context): List<String> {
        val connected = connect(context, MEITUAN_INNER_DEVICE_NAME)
        return if (connected) listOf(MEITUAN_INNER_DEVICE_NAME) else emptyList()
    }

    override suspend fun connect(context: Context, deviceName: String): Boolean {
        // An existing binder is reused only if it still answers both probes; otherwise the service
        // is bound again. deviceName is not used.
        if (printerBinder != null && isConnected()) return true

        disconnect()
        appContext = context.applicationContext
        // The application context is stored, and disconnect later unbinds through this same
        // context.
        val serviceContext = appContext ?: return false
        val binder = bindPrinterService(serviceContext)
        printerBinder = binder

        // Paper type and status are only logged; the result depends on exists and ready alone. If
        // binding failed, binder is null and the values fall back to false, false, 0 and -10, so
        // the result is false.
        return try {
            val exists = binder?.let { isPrinterExist(it) } ?: false
            val ready = binder?.let { checkPrinterConnection(it) } ?: false
            val paperType = binder?.let { getPaperType(it) } ?: 0
            val status = binder?.let { getPrinterStatus(it) } ?: -10
            LogUtils.i("美团内置打印机绑定结果: exists=$exists, connected=$ready, paperType=$paperType, status=$status")
            exists && ready
        } catch (e: Exception) {
            LogUtils.e("美团内置打印机状态检查异常: ${e.message}")
            false
        }
    }

    override fun disconnect() {
        try {
            val context = appContext
            val connection = serviceConnection
            if (context != null && connection != null) {
                context.unbindService(connection)
            }
        } catch (e: Exception) {
            LogUtils.w("美团内置打印机解绑异常: ${e.message}")
        } finally {
            printerBinder = null
            serviceConnection = null
            appContext = null
        }
    }

    /**
     * Makes two synchronous Binder calls, so it blocks the caller until the service replies. A
     * dead or failing service yields false.
     */
    override fun isConnected(): Boolean {
        return try {
            val binder = printerBinder ?: return false
            isPrinterExist(binder) && checkPrinterConnection(binder)
        } catch (e: Exception) {
            LogUtils.e("美团内置打印机连接状态异常: ${e.message}")
            false
        }
    }

    override suspend fun printTestReceipt(
        copyCount: Int,
        blankRowCount: Int,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        // The binder is read once, so every copy of this job uses it even if the disconnect
        // callback clears printerBinder meanwhile.
        val binder = printerBinder
        if (binder == null) {
            onError("美团内置打印机未连接")
            return
        }

        try {
            // A copyCount of zero or less prints nothing and still calls onSuccess. Because repeat
            // is inline, the return inside it leaves the whole function. A failed copy therefore
            // stops the remaining copies and skips onSuccess; printBytes has already reported the
            // error.
            repeat(copyCount) {
                val printCommand = EscCommand()
                printCommand.addInitializePrinter()
                printCommand.addText("Meituan Inner Printer\n")
                printCommand.addText("Print test success\n\n")
                repeat(blankRowCount) { printCommand.addPrintAndLineFeed() }
                printCommand.addCutPaper()
                val dataBytes = printCommand.command.toByteArray()

                if (!printBytes(binder, dataBytes, onError)) return
                // The 300 ms pause runs only after the service has confirmed this copy.
                delay(300)
            }
            onSuccess()
        } catch (e: Exception) {
            onError("打印失败: ${e.message}")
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
        val binder = printerBinder
        if (binder == null) {
            onError("美团内置打印机未连接")
            return
        }

        try {
            // Each copy builds a fresh command: reset, the bitmap drawn with paperWidth,
            // blankRowCount feeds plus one more, a cut, the extra command below, and a final
            // reset.
            repeat(copyCount) {
                val printCommand = EscCommand()
                printCommand.addInitializePrinter()
                printCommand.drawImage(bitmap, paperWidth)
                repeat(blankRowCount) { printCommand.addPrintAndLineFeed() }
                printCommand.addPrintAndLineFeed()
                printCommand.addCutPaper()
                printCommand.addGeneratePlus(LabelCommand.FOOT.F2, 0xff.toByte(), 0xff.toByte())
                printCommand.addInitializePrinter()
                val dataBytes = printCommand.command.toByteArray()

                if (!printBytes(binder, dataBytes, onError)) return
                delay(300)
            }
            onSuccess()
        } catch (e: Exception) {
            LogUtils.e("美团内置打印失败: ${e.message}")
            onError("打印失败: ${e.message}")
        }
    }

    /**
     * Turns the asynchronous bindService callback into a suspending call. Only the first
     * completion of the deferred counts, so a later reconnect on the same connection does not
     * change the result.
     */
    private suspend fun bindPrinterService(context: Context): IBinder? {
        val deferred = CompletableDeferred<IBinder?>()
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                LogUtils.i("美团内置打印服务已连接: $name")
                deferred.complete(service)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                LogUtils.w("美团内置打印服务断开: $name")
                // With printerBinder cleared, the next print fails at once with the not-connected
                // error and connect binds again. serviceConnection is kept so disconnect can still
                // unbind.
                printerBinder = null
            }
        }

        val intent = Intent().apply {
            component = ComponentName(
                MEITUAN_PRINTER_SERVICE_PACKAGE,
                MEITUAN_PRINTER_SERVICE_CLASS
            )
        }

        return try {
            val bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            LogUtils.i("尝试绑定美团内置打印服务: ${intent.component}, bound=$bound")
            // A false result means no callback will arrive, so there is nothing to wait for.
            if (!bound) return null

            // On success the connection is stored for disconnect. On timeout the pending binding
            // is released by unbinding and null is returned.
            withTimeoutOrNull(BIND_TIMEOUT_MS) {
                deferred.await()
            }?.also {
                serviceConnection = connection
            } ?: run {
                try {
                    context.unbindService(connection)
                } catch (_: Exception) {
                }
                null
            }
        } catch (e: Exception) {
            LogUtils.e("绑定美团内置打印服务异常: ${e.message}")
            null
        }
    }

    /**
     * Sends one job and suspends until the service calls back, the 15 s limit passes, or a
     * transaction throws. Failure paths report through onError and return false; true is returned
     * only after the success callback.
     */
    private suspend fun printBytes(
        binder: IBinder,
        dataBytes: ByteArray,
        onError: (String) -> Unit
    ): Boolean {
        val deferred = CompletableDeferred<Boolean>()
        // The callback runs on a Binder thread. CompletableDeferred hands its result to the
        // suspended coroutine, and the failure branch forwards the service's code and message
        // through formatError.
        val callback = PrintCallbackBinder(
            onSuccess = { deferred.complete(true) },
            onFailure = { code, msg ->
                deferred.complete(false)
                onError("美团内置打印失败: ${formatError(code, msg)}")
            }
        )

        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        return try {
            data.writeInterfaceToken(PRINTER_MANAGER_DESCRIPTOR)
            data.writeByteArray(dataBytes)
            data.writeStrongBinder(callback.asBinder())
            // With flags 0 the call is two-way and returns once the service replies. The outcome
            // arrives later through the callback. readException rethrows any exception the service
            // wrote into the reply.
            binder.transact(TRANSACTION_PRINT, data, reply, 0)
            reply.readException()

            val success = withTimeoutOrNull(PRINT_TIMEOUT_MS) {
                deferred.await()
            }
            // A failure callback has already completed the deferred and called onError. So the
            // timeout message is added only when no callback arrived.
            if (success != true) {
                if (!deferred.isCompleted) onError("美团内置打印超时")
                false
            } else {
                true
            }
        } catch (e: Exception) {
            onError("美团内置打印异常: ${e.message}")
            false
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    private fun checkPrinterConnection(binder: IBinder): Boolean {
        return transactBoolean(binder, TRANSACTION_CHECK_PRINTER_CONNECTION)
    }

    private fun isPrinterExist(binder: IBinder): Boolean {
        return transactBoolean(binder, TRANSACTION_IS_PRINTER_EXIST)
    }

    private fun getPaperType(binder: IBinder): Int {
        return transactInt(binder, TRANSACTION_GET_PAPER_TYPE)
    }

    private fun getPrinterStatus(binder: IBinder): Int {
        return transactInt(binder, TRANSACTION_GET_PRINTER_STATUS)
    }

    /**
     * Any non-zero reply int counts as true, which matches how Binder parcels encode booleans.
     */
    private fun transactBoolean(binder: IBinder, code: Int): Boolean {
        return transactInt(binder, code) != 0
    }

    /**
     * A blocking call that sends only the interface token and reads one int. Remote exceptions and
     * dead-binder errors propagate to the caller, and both parcels are recycled either way.
     */
    private fun transactInt(binder: IBinder, code: Int): Int {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        return try {
            data.writeInterfaceToken(PRINTER_MANAGER_DESCRIPTOR)
            binder.transact(code, data, reply, 0)
            reply.readException()
            reply.readInt()
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    /**
     * Maps the service's error codes to text. For example, -7 with message "x" gives the -7 label,
     * a full-width colon, then "x". An unlisted code such as -11 gives the generic label with the
     * number, and a null or blank message adds nothing.
     */
    private fun formatError(code: Int, msg: String?): String {
        val codeText = when (code) {
            -1 -> "电源错误"
            -2 -> "打印机不存在"
            -3 -> "打印机未连接"
            -4 -> "正在升级固件"
            -5 -> "切刀错误"
            -6 -> "仓盖已打开"
            -7 -> "缺纸"
            -8 -> "过热"
            -9 -> "重试超时"
            -10 -> "未知错误"
            else -> "错误码 $code"
        }
        return if (msg.isNullOrBlank()) codeText else "$codeText：$msg"
    }

    /**
     * A local Binder handed to the service as the print callback. The service calls it across
     * processes with the success or failure transaction code.
     */
    private class PrintCallbackBinder(
        private val onSuccess: () -> Unit,
        private val onFailure: (Int, String?) -> Unit
    ) : Binder(), IInterface {
        /**
         * attachInterface registers the descriptor, so queryLocalInterface returns this object for
         * it.
         */
        init {
            attachInterface(this, PRINT_CALLBACK_DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        /**
         * enforceInterface throws unless the caller wrote the callback descriptor first.
         * writeNoException lets a two-way caller's readException succeed. The failure payload is
         * read as an int code, then a string, in that order.
         */
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            return when (code) {
                TRANSACTION_CALLBACK_SUCCESS -> {
                    data.enforceInterface(PRINT_CALLBACK_DESCRIPTOR)
                    onSuccess()
                    reply?.writeNoException()
                    true
                }

                TRANSACTION_CALLBACK_FAILURE -> {
                    data.enforceInterface(PRINT_CALLBACK_DESCRIPTOR)
                    val errorCode = data.readInt()
                    val message = data.readString()
                    onFailure(errorCode, message)
                    reply?.writeNoException()
                    true
                }

                // Answers the standard descriptor query. Any other code goes to Binder's default
                // handling.
                INTERFACE_TRANSACTION -> {
                    reply?.writeString(PRINT_CALLBACK_DESCRIPTOR)
                    true
                }

                else -> super.onTransact(code, data, reply, flags)
            }
        }
    }
}
