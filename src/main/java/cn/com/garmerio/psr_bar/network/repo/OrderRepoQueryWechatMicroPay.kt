/*
 * Queries an order's WeChat micro-pay state and emits one Result: the string data when code is 0,
 * otherwise a failure.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.network.data.ObjectResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

suspend fun OrderRepo.queryWechatMicroPay(orderId: Int) : Flow<Result<String>> = flow {
    val response: ObjectResult<String> = mService.queryWechatMicroPay(orderId)
    if (response.code == 0) {
        emit(Result.success(response.data!!))
    } else {
        // Any nonzero code fails; e.g. code 5 gives cause message "5".
        emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
}
