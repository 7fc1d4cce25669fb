/*
 * Updates an order's plate number by sending a one-field JSON object, then emits the Int data on
 * code 0 or a failure otherwise.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.network.data.ObjectResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun OrderRepo.updatePlateNumber(orderId: Int, plateNumber: String): Flow<Result<Int>> = flow {
    // For example, "A12" becomes {"plate_number":"A12"}, and quotes inside the value are escaped.
    val requestBody = buildJsonObject {
        put("plate_number", plateNumber)
    }.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
    val response: ObjectResult<Int> = mService.updatePlateNumber(orderId, requestBody)
    if (response.code == 0) {
        emit(Result.success(response.data!!))
    } else {
        // The failure's message is the server msg, and its cause holds the code as text.
        emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
}
