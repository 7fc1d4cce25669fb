/*
 * Records the manual food search keyword in state unchanged; nothing is fetched or filtered here.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.onVoucherManualSearch(keyword: String) {
    reduce { state.copy(voucherManualKeyword = keyword) }
}
