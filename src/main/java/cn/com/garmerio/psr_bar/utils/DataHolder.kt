/*
 * Process-wide singleton holding order and table selections that screens pass to each other in
 * memory, with nothing persisted. Values stay until overwritten or cleared, so a reader may see
 * whatever the last screen set. Most fields are exposed through plain setters and getters, and
 * only addTableIDForUpdate is synchronized.
 */
package cn.com.garmerio.psr_bar.utils

import cn.com.garmerio.psr_bar.data.CheckoutOrder
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.data.Table

object DataHolder {
    var orderId: Int = 0
    var checkoutOrder: CheckoutOrder? = null

    private var selectedOriginalOrder: Order.WithDetails? = null
    private var selectedOriginalOrderIndex: Int? = null

    var targetSelectedOrder: Order.WithDetails? = null
    private var selectedTargetOrderIndex: Int? = null

    private var table: Table? = null
    private var tableIDsForUpdate: List<Int> = emptyList()
    var batchTables: List<Table> = emptyList()
    fun clearBatchTables() {
        batchTables = emptyList()
    }

    fun setTableIDsForUpdate(indexes: List<Int>?) {
        // Null and empty input both collapse to an empty list, so the stored value is never null.
        tableIDsForUpdate = if (indexes.isNullOrEmpty()) {
            emptyList()
        } else {
            indexes
        }
    }

    /**
     * Returns a copy, so callers cannot change the held list through the result.
     */
    fun getTableIDsForUpdate(): List<Int> = tableIDsForUpdate.toList()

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

    fun setTable(table: Table? = null) {
        this.table = table
    }

    fun getTable(): Table? = table

    fun setOriginalSelectedOrder(order: Order.WithDetails) {
        selectedOriginalOrder = order
    }

    fun getOriginalSelectedOrder(): Order.WithDetails? = selectedOriginalOrder

    fun setOriginalSelectedOrderIndex(index: Int) {
        selectedOriginalOrderIndex = index
    }

    fun getOriginalSelectedOrderIndex(): Int? = selectedOriginalOrderIndex

    fun setTargetSelectedOrderIndex(index: Int) {
        selectedTargetOrderIndex = index
    }

    fun getTargetSelectedOrderIndex(): Int? = selectedTargetOrderIndex
}
