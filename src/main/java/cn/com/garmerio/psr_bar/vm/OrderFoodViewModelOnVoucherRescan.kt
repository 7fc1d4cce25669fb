/*
 * Drops the scanned certificate and all voucher choices in one reduce, leaving option -1, no
 * manual counts and an empty search.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.onVoucherRescan() {
    reduce {
        state.copy(
            voucherCert = null,
            voucherSelectedOptionIndex = -1,
            voucherManualCounts = emptyMap(),
            voucherManualKeyword = ""
        )
    }
}
