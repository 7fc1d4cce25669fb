package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

/**
 * ignore the error when loading floors.
 * i.e. an invisible error.
 */
internal suspend fun ignoreLoadFloorsError(exception: Throwable) {}
