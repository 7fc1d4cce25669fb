/*
 * Loads one order with its bill and details. The flow emits a success with the data when the code
 * is zero, otherwise a failure.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.Order
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun OrderRepo.getOrderWithBillAndDetails(orderId: Int): Flow<Result<Order.WithBillAndDetails>> {
    return flow {
        val result = mService.getOrderWithBillAndDetails(orderId)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            // For example, a code of 5 gives an exception with msg as its message and a cause
            // whose message is "5".
            val e = Exception(result.msg, Exception("${result.code}"))
            emit(Result.failure(e))
        }
    }
}
