/*
 * Fetches one day's order details in a cold flow. Each collection calls the service once and emits
 * a single Result, a success only when the code is zero.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.OrderDetail
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun OrderRepo.getDetailsByDay(day: String): Flow<Result<List<OrderDetail>>> {
    return flow {
        val result = mService.getDetailsByDay(day)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            val e = Exception(result.msg, Exception("${result.code}"))
            emit(Result.failure(e))
        }
    }
}
