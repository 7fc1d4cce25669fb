/*
 * Returns selected foods from an order by sending the request as a JSON body through
 * putReturnFood. It then emits the returned Int on code 0, or a failure carrying the server msg
 * and code.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.ReturnOrderRequest
import cn.com.garmerio.psr_bar.network.data.ObjectResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun OrderRepo.returnFoodsByFoodId(requestData: ReturnOrderRequest, orderId: Int) : Flow<Result<Int>> = flow {
    val json = Json.encodeToString(ReturnOrderRequest.serializer(), requestData)
    // The media type names UTF-8, the charset toRequestBody then uses to encode the JSON string.
    val requestBody = json.toRequestBody("application/json;charset=utf-8".toMediaType())
    val response: ObjectResult<Int> = mService.putReturnFood(orderId, requestBody)
    if (response.code == 0) {
        // A code-0 response must carry data; otherwise !! throws inside the flow.
        emit(Result.success(response.data!!))
    } else {
        emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
}
