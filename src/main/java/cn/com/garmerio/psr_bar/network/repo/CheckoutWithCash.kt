/*
 * Records a cash checkout for the order on behalf of the member, sending the same {"member_id":…}
 * body as the other personal checkouts. It emits the Int data on code 0, or a failure carrying msg
 * and the code.
 */
package cn.com.garmerio.psr_bar.network.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal fun checkoutWithCash(orderId: Int, memberId: Int): Flow<Result<Int>> {
    return flow {
        val content: String
        buildJsonObject {
            put("member_id", memberId)
        }.toString().run {
            content = this
        }
        // The JSON body carries only the member; the order id goes to the service call as its own
        // argument.
        val requestBody = content.toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = OrderRepo.mService.checkoutWithCash(orderId, requestBody)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg, Exception("${result.code}"))))
        }
    }
}
