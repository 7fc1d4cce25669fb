/*
 * Formats numbers to two decimals and trims trailing zeros from such strings for display.
 */
package cn.com.garmerio.psr_bar.utils

fun Float.to2Decimal(): String {
    return String.format("%.2f", this)
}

fun Double.to2Decimal(): String {
    return String.format("%.2f", this)
}

/**
 * For example, "2.00" becomes "2" and "1.50" becomes "1.5"; only one trailing zero is removed.
 */
fun String.removeTail(tail: String = ".00", removeZero: Boolean = true): String {
    return if (endsWith(tail)) {
        replace(tail, "")
    } else {
        if (removeZero && endsWith("0")) {
            removeSuffix("0")
        } else {
            this
        }
    }
}
