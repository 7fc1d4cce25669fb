/*
 * Sends a batch order request as a JSON body to makeBatchOrder and emits the returned list of Ints
 * as a single Result.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.MakeBatchOrderRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun FlowCollector<Result<List<Int>>>.emitBatchOrder(batchOrderRequest: MakeBatchOrderRequest) {
    val requestBody = Json.encodeToString(MakeBatchOrderRequest.serializer(), batchOrderRequest).toRequestBody("application/json;charset=utf-8".toMediaType())
    val response = OrderRepo.mService.makeBatchOrder(requestBody)
    if (response.code == 0) {
        emit(Result.success(response.data!!))
    } else {
        // The failure carries the server message, and a code of 3 becomes a nested cause whose
        // message is "3", so callers can read the code back from the cause.
        emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
}
