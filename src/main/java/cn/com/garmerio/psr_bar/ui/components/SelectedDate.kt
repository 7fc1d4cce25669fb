/*
 * Holds a picked day or a whole month, told apart by subtype.
 */
package cn.com.garmerio.psr_bar.ui.components

/**
 * 已选日期或月份。
 */
sealed class SelectedDate {
    data class Daily(val year: Int, val month: Int, val day: Int) : SelectedDate()
    data class Monthly(val year: Int, val month: Int) : SelectedDate()
}
