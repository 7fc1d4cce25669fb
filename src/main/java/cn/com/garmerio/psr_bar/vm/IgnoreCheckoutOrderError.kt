package cn.com.garmerio.psr_bar.vm

// Errors while loading the checkout order are ignored.
internal suspend fun ignoreCheckoutOrderError(e: Throwable) {
}
