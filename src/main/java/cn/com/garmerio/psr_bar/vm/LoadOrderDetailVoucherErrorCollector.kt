/*
 * Receives a failed voucher-redemption lookup and changes nothing: detailVouchers keeps its
 * earlier value and no ShowError is posted.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import cn.com.garmerio.psr_bar.data.VoucherRedemptionList

class LoadOrderDetailVoucherErrorCollector {
    suspend operator fun invoke(
        collector: FlowCollector<Result<VoucherRedemptionList>>,
        e: Throwable
    ) {
        // voucher lookup failures are ignored
    }
}
