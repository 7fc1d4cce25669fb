/*
 * Serializes a MakeOrderRequest to JSON, posts it through OrderRepo.mService, and emits exactly
 * one Result once the cold flow is collected.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.MakeOrderRequest
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun OrderRepo.makeFastFoodCashOrder(
    request: MakeOrderRequest,
) = flow<Result<Int>> {
    val requestBody = Json.encodeToString(MakeOrderRequest.serializer(), request)
        .toRequestBody("application/json;charset=utf-8".toMediaType())
    val result = OrderRepo.mService.makeFastFoodCashOrder(requestBody)
    if (result.code == 0) {
        // Code 0 means success, and data is assumed non-null in that case.
        emit(Result.success(result.data!!))
    } else {
        // The server code travels as the cause's message; code 3 gives cause message "3".
        emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
    }
}
