/*
 * Opens the voucher panel and clears any earlier voucher entry: empty price, prices map and
 * currency, no goods id, and the index reset to -1.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.showVoucherPanel() {
    reduce {
        state.copy(
            isShowVoucherPanel = true,
            voucherPrice = "",
            voucherIndex = -1,
            voucherGoodsPrices = mapOf(),
            voucherGoodsCurrency = "",
            voucherGoodsId = null,
        )
    }
}
