package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.VoucherRedemptionList
import kotlinx.coroutines.flow.FlowCollector

// Voucher redemption failures are deliberately swallowed
internal suspend fun FlowCollector<Result<VoucherRedemptionList>>.ignoreVoucherRedemptionError(throwable: Throwable) {
}
