/*
 * Serializes one order request to JSON, posts it via makeBarOrder and emits the returned Int as a
 * Result; any nonzero code becomes a failure instead.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.MakeOrderRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun FlowCollector<Result<Int>>.emitBarOrder(barOrderRequest: MakeOrderRequest) {
    // The body is sent with an explicit UTF-8 JSON media type.
    val requestBody = Json.encodeToString(MakeOrderRequest.serializer(), barOrderRequest).toRequestBody("application/json;charset=utf-8".toMediaType())
    val response = OrderRepo.mService.makeBarOrder(requestBody)
    if (response.code == 0) {
        emit(Result.success(response.data!!))
    } else {
        emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
}
