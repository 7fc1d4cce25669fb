/*
 * Callbacks for picking a date range, day or not, and choosing a sort key.
 */
package cn.com.garmerio.psr_bar.ui.components

interface RankingPanelAction {
    fun onDateRangeSelected(date: String, isDay: Boolean)
    fun onSortByQuantity()
    fun onSortByAmount()
}
