/*
 * Posts an order-urging request as JSON through mService and emits exactly one Result into the
 * caller's collector: success with the response data when code is 0, otherwise failure.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.UrgeOrderRequest

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun OrderRepo.urgeFoods(
    flow: FlowCollector<Result<Int>>,
    request: UrgeOrderRequest,
    orderId: Int,
) = flow.run {
    val body = Json.encodeToString(UrgeOrderRequest.serializer(), request)
        .toRequestBody("application/json;charset=utf-8".toMediaType())
    val res = mService.urgeOrder(orderId, body)
    if (res.code == 0) {
        // On code 0, a null data field throws here instead of emitting.
        emit(Result.success(res.data!!))
    } else {
        // The server's error code is carried as the message of the cause
        emit(Result.failure(Exception(res.msg, Exception(res.code.toString()))))
    }
}
