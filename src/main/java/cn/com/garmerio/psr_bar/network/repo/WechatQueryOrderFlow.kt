/*
 * Queries an order by its out-trade number through OrderRepo.mService and emits the returned
 * string as a Result.
 */
package cn.com.garmerio.psr_bar.network.repo

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Result<String>>.emitWechatQueryOrderByOutTradeNo(orderId: Int) {
    val response = OrderRepo.mService.getWechatQueryOrderByOutTradeNo(orderId)
    // Only code 0 counts as success, and data must then be non-null.
    if (response.code == 0) {
        emit(Result.success(response.data!!))
    } else {
        emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
}
