/*
 * Posts a MakeOrderRequest through makeCashOrder rather than makeBarOrder, and emits the returned
 * Int as a Result that succeeds only when the code is 0.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.MakeOrderRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun FlowCollector<Result<Int>>.emitCashOrder(barOrderRequest: MakeOrderRequest) {
    val requestBody = Json.encodeToString(MakeOrderRequest.serializer(), barOrderRequest).toRequestBody("application/json;charset=utf-8".toMediaType())
    val response = OrderRepo.mService.makeCashOrder(requestBody)
    if (response.code == 0) {
        // A null data field with code 0 throws from !! instead of emitting anything.
        emit(Result.success(response.data!!))
    } else {
        emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
}
