/*
 * Moves an order to another table: orderId is passed to the service as its own argument, and only
 * table_id goes in the JSON body.
 */
package cn.com.garmerio.psr_bar.network.repo

import kotlinx.coroutines.flow.flow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun OrderRepo.putChangingTableByTableId(tableId: Int, orderId: Int) =
    flow<Result<Int>> {
        // With tableId 12 the body is {"table_id":12}.
        val str = """{"table_id":$tableId}"""
        val requestBody = str.toRequestBody("application/json;charset=utf-8".toMediaType())
        val result =
            OrderRepo.mService.putChangingTableByTableId(orderId, requestBody)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }
