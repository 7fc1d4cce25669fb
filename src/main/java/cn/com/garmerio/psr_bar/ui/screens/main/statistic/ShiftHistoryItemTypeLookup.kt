/*
 * Turns a list index into the content type computed for that item; an index outside items throws
 * IndexOutOfBoundsException.
 */
package cn.com.garmerio.psr_bar.ui.screens.main.statistic

class ShiftHistoryItemTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
