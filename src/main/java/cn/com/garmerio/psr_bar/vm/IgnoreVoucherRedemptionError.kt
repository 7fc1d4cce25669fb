package cn.com.garmerio.psr_bar.vm

// Errors while loading voucher redemptions are ignored.
internal suspend fun ignoreVoucherRedemptionError(e: Throwable) {
}
