/*
 * Fetches all orders, with details, for one table. An empty list with code zero is still a
 * success, and any non-zero code becomes a failure carrying msg.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.Order
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun OrderRepo.getOrdersByTableId(tableId: Int): Flow<Result<List<Order.WithDetails>>> {
    return flow {
        val result = mService.getOrderListByTableId(tableId)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            val e = Exception(result.msg, Exception("${result.code}"))
            emit(Result.failure(e))
        }
    }
}
