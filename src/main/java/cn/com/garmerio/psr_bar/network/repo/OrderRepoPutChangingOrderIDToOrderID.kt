/*
 * Moves an order onto another order id with a hand-built JSON body, emitting one Result with the
 * returned data or the server error.
 */
package cn.com.garmerio.psr_bar.network.repo

import kotlinx.coroutines.flow.flow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun OrderRepo.putChangingOrderIDToOrderID(
    originalOrderId: Int,
    targetOrderId: Int
) =
    flow<Result<Int>> {
        // Int values need no escaping, so templating gives valid JSON; 5 and 9 give
        // {"original_order_id":5,"target_order_id":9}.
        val str =
            """{"original_order_id":$originalOrderId,"target_order_id":$targetOrderId}"""
        val requestBody = str.toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = OrderRepo.mService.putChangingOrderIDToOrderID(requestBody)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }
