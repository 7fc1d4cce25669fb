/*
 * Adjusts one food's manual voucher count by delta; the map holds only positive counts, so an
 * absent key means zero.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.onVoucherManualFoodChange(foodId: Int, delta: Int) {
    // Manual counts are not editable once the voucher is mapped
    if (state.voucherCert?.mapped == true) return
    // Count 1 with delta -3 clamps to 0, which removes the entry.
    val nextCount = ((state.voucherManualCounts[foodId] ?: 0) + delta).coerceAtLeast(0)
    val newMap = state.voucherManualCounts.toMutableMap()
    if (nextCount == 0) newMap.remove(foodId) else newMap[foodId] = nextCount
    reduce { state.copy(voucherManualCounts = newMap) }
}
