/*
 * Contract for a printer back end: find devices, connect by name, then print bitmaps or a test
 * receipt, reporting results through the success and error callbacks.
 */
package cn.com.garmerio.psr_bar.utils

import android.content.Context
import android.graphics.Bitmap

interface IPrinter {
    suspend fun detectPrinter(context: Context): List<String>
    suspend fun connect(context: Context, deviceName: String): Boolean
    fun disconnect()
    fun isConnected(): Boolean
    suspend fun printBitmap(
        bitmap: Bitmap,
        paperWidth: Int,
        copyCount: Int,
        blankRowCount: Int,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    )
    suspend fun printTestReceipt(
        copyCount: Int,
        blankRowCount: Int,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    )
}
