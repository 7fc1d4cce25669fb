/*
 * Sends a list request as a JSON body and emits the resulting order list response as a single
 * Result. The service call runs only when the flow is collected, and again on every new
 * collection.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.ListRequest
import cn.com.garmerio.psr_bar.data.Order
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

fun OrderRepo.getOrderList(request: ListRequest):Flow<Result<Order.ListResponse>>{
    return flow {
        // Serialize the request into a JSON RequestBody
        val requestJson = Json.encodeToString(ListRequest.serializer(), request)
        // The charset in the media type makes OkHttp encode the JSON string as UTF-8 and sets the
        // body's Content-Type.
        val requestBody = requestJson.toRequestBody(
            "application/json;charset=utf-8".toMediaType()
        )

        // Do the request and get response
        val result = mService.getOrderList(requestBody)

        // check what is the status of our response
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            // The caller reads the text from the exception's message and the numeric code from its
            // cause's message.
            val e = Exception(result.msg, Exception("${result.code}"))
            emit(Result.failure(e))
        }
    }
}
