/*
 * Turns a list index into the key function's result for that item; an index outside items throws.
 */
package cn.com.garmerio.psr_bar.ui.screens.main.statistic

class ShiftHistoryItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
