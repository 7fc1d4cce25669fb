/*
 * Returns a whole order by id with no request body, emitting the Int from a code-0 response or a
 * failure otherwise.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.network.data.ObjectResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

suspend fun OrderRepo.returnOrderByOrderId(orderId: Int) : Flow<Result<Int>> = flow {
    val response: ObjectResult<Int> = mService.putReturnOrderByOrderId(orderId)
    if (response.code == 0) {
        emit(Result.success(response.data!!))
    } else {
        // The code sits in the cause's message.
        emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
}
