/*
 * Content-type function for the list that answers null for every item.
 */
package cn.com.garmerio.psr_bar.ui.screens.main.statistic

object ShiftHistoryNullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
