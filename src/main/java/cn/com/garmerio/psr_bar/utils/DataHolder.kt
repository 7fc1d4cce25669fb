/*
 * Process-wide singleton holding order and table selections that screens pass to each other in
 * memory, with nothing persisted. Values stay until overwritten or cleared, so a reader may see
 * whatever the last screen set. The fields are plain properties, tableIDsForUpdate copies on
 * read, and only addTableIDForUpdate is synchronized.
 */
package cn.com.garmerio.psr_bar.utils

import cn.com.garmerio.psr_bar.data.CheckoutOrder
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.data.Table

object DataHolder {
    var orderId: Int = 0
    var checkoutOrder: CheckoutOrder? = null

    var originalSelectedOrder: Order.WithDetails? = null
    var originalSelectedOrderIndex: Int? = null

    var targetSelectedOrder: Order.WithDetails? = null
    var targetSelectedOrderIndex: Int? = null

    var table: Table? = null

    /**
     * Reading returns a copy, so callers cannot change the held list through the result.
     */
    var tableIDsForUpdate: List<Int> = emptyList()
        get() = field.toList()
        set(indexes) {
            // Empty input collapses to a fresh empty list.
            field = if (indexes.isEmpty()) {
                emptyList()
            } else {
                indexes
            }
        }
    var batchTables: List<Table> = emptyList()
    fun clearBatchTables() {
        batchTables = emptyList()
    }

    /**
     * Replaces the list rather than mutating it, so earlier copies are unaffected.
     */
    @Synchronized
    fun addTableIDForUpdate(id: Int) {
        // Non-positive and duplicate IDs are ignored: for example, with [3, 5], adding 5 or 0
        // changes nothing and adding 7 gives [3, 5, 7].
        if (id <= 0 || id in tableIDsForUpdate) return
        tableIDsForUpdate = tableIDsForUpdate + id
    }
}
