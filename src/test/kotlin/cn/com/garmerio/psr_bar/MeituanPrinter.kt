/*
 * The Meituan built-in printer as a device, for the tests and the start command: the printer
 * service the app binds (AppDriver registers it with Robolectric), answering the app's status
 * calls and keeping the ESC/POS bytes of each print job in `printed`, then reporting the job done
 * through its callback. Until `attached` is set it reports no printer, as on any other device.
 */
package cn.com.garmerio.psr_bar

import android.content.ComponentName
import android.os.Binder
import android.os.Parcel
import java.util.Collections

object MeituanPrinter : Binder() {
    val component = ComponentName("com.meituan.printerservice2", "com.sankuai.hardware.PrinterService")

    @Volatile
    var attached = false

    val printed: MutableList<ByteArray> = Collections.synchronizedList(mutableListOf())

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code == INTERFACE_TRANSACTION) return super.onTransact(code, data, reply, flags)
        data.enforceInterface("com.meituan.printerservice2.PrinterManager")
        reply?.writeNoException()
        when (code - FIRST_CALL_TRANSACTION) {
            0 -> {
                printed += data.createByteArray()!!
                val callback = data.readStrongBinder()
                val done = Parcel.obtain()
                done.writeInterfaceToken("com.meituan.printerservice2.PrintCallback")
                callback.transact(FIRST_CALL_TRANSACTION, done, null, FLAG_ONEWAY)
                done.recycle()
            }
            2, 3 -> reply?.writeInt(if (attached) 1 else 0) // connected, exists
            4, 12 -> reply?.writeInt(0) // paper type, status
            else -> return false
        }
        return true
    }
}
