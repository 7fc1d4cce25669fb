/*
 * Renders a string as a black-on-white QR code bitmap with ZXing, which Android views can draw
 * directly.
 */
package cn.com.garmerio.psr_bar.utils

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.util.Hashtable

object CodeUtils {
    fun str2qrBitmap(content: String): Bitmap {
        val qrCodeWriter = QRCodeWriter()
        // UTF-8 keeps non-ASCII text intact, level H lets the code survive roughly 30% damage, and
        // margin 1 keeps the quiet zone to one module.
        val hints = Hashtable<EncodeHintType, Any>().apply {
            put(EncodeHintType.CHARACTER_SET, "utf-8")
            put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H)
            put(EncodeHintType.MARGIN, 1)
        }
        // The requested size is 300x300, but width and height are read back from the matrix so the
        // pixel array always matches what the encoder returned.
        val bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, 300, 300, hints)
        val width = bitMatrix.width
        val height = bitMatrix.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Pixels are stored row-major at y * width + x, which matches the stride of width
                // passed to setPixels below.
                pixels[y * width + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }
}
