/*
 * Starts a WeChat micro-pay for an order from an auth code and emits the resulting checkout data.
 * Unlike the checkout calls, it is public and puts the order id in the body instead of passing it
 * as a separate argument.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.Order
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

fun createWechatMicroPay(authCode: String, orderId: Int): Flow<Result<Order.CheckoutData>> {
    return flow {
        val content = buildJsonObject {
            put("auth_code", authCode)
            // The body looks like {"auth_code":…,"order_id":12}, and the service call takes
            // nothing else.
            put("order_id", orderId)
        }.toString()
        val requestBody = content.toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = OrderRepo.mService.createWechatMicroPay(requestBody)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg, Exception("${result.code}"))))
        }
    }
}
