// Stand-in for the Toasty library (es.dmoral.toasty), which no reachable registry serves.
// Here each call just returns a plain android.widget.Toast made by Toast.makeText with the
// message, so `.show()` shows an ordinary Android toast; no icons or colours. The context is
// `Context?` because one caller passes a nullable context, as it could to the Java library.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    const val LENGTH_SHORT: Int = Toast.LENGTH_SHORT

    @JvmStatic
    @JvmOverloads
    fun success(context: Context?, message: CharSequence, duration: Int = LENGTH_SHORT): Toast =
        Toast.makeText(context, message, duration)

    @JvmStatic
    @JvmOverloads
    fun error(context: Context?, message: CharSequence, duration: Int = LENGTH_SHORT): Toast =
        Toast.makeText(context, message, duration)

    @JvmStatic
    @JvmOverloads
    fun info(context: Context?, message: CharSequence, duration: Int = LENGTH_SHORT): Toast =
        Toast.makeText(context, message, duration)

    @JvmStatic
    @JvmOverloads
    fun warning(context: Context?, message: CharSequence, duration: Int = LENGTH_SHORT): Toast =
        Toast.makeText(context, message, duration)
}
