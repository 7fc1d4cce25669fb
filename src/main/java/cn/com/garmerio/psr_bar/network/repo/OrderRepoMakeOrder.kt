/*
 * Same JSON body and Result mapping as the fast-food cash path, but sent to mService.makeOrder;
 * nothing is sent until the flow is collected.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.MakeOrderRequest
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun OrderRepo.makeOrder(
    request: MakeOrderRequest,
) = flow<Result<Int>> {
    val requestBody = Json.encodeToString(MakeOrderRequest.serializer(), request)
        .toRequestBody("application/json;charset=utf-8".toMediaType())
    // Exceptions thrown by this call are not caught here, so they reach the collector rather than
    // becoming a failure Result.
    val result = OrderRepo.mService.makeOrder(requestBody)
    if (result.code == 0) {
        emit(Result.success(result.data!!))
    } else {
        emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
    }
}
