/*
 * Loads one order with its details in a cold flow. Exceptions thrown by the service call are not
 * caught here and reach the collector.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.Order
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun OrderRepo.getOrderWithDetails(orderId: Int): Flow<Result<Order.WithDetails>> {
    return flow {
        val result = mService.getOrderWithDetails(orderId)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            val e = Exception(result.msg, Exception("${result.code}"))
            emit(Result.failure(e))
        }
    }

}
