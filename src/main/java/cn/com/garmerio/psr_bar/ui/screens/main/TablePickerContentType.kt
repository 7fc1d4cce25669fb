/*
 * Turns a per-table content-type function into a lookup by position over a fixed table list, for
 * use by a lazy list.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import cn.com.garmerio.psr_bar.data.Table

/** Maps a list index of the table picker to the content type of the table at that index. */
class TablePickerContentType(
    private val contentType: (Table) -> Any?,
    private val items: List<Table>
) : (Int) -> Any? {
    /**
     * An index outside items throws rather than returning null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
