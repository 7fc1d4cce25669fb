/*
 * Posts a food-transfer request serialized to JSON and emits one Result: the Int data on code 0,
 * else a failure whose message is the server msg.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.TransferFoodRequest
import cn.com.garmerio.psr_bar.network.data.ObjectResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun OrderRepo.transferFood(request: TransferFoodRequest) : Flow<Result<Int>> = flow {
    val json = Json.encodeToString(TransferFoodRequest.serializer(), request)
    val requestBody = json.toRequestBody("application/json;charset=utf-8".toMediaType())
    // The network call runs only when the flow is collected, not when transferFood is called.
    val response: ObjectResult<Int> = mService.postTransferFood(requestBody)
    if (response.code == 0) {
        emit(Result.success(response.data!!))
    } else {
        // Callers read the numeric code from the cause.
        emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
}
