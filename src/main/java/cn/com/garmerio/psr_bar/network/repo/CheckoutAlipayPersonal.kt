/*
 * Returns a cold Flow that does nothing until collected. It then posts the member id as JSON to
 * the Alipay personal checkout for the order and emits one Result holding the returned string.
 */
package cn.com.garmerio.psr_bar.network.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal fun checkoutAlipayPersonal(orderId: Int, memberId: Int): Flow<Result<String>> {
    return flow {
        val content: String
        buildJsonObject {
            put("member_id", memberId)
        }.toString().run {
            // The run block fills the deferred val, so for member 7 the body is {"member_id":7}.
            content = this
        }
        val requestBody = content.toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = OrderRepo.mService.alipayPersonalCheckout(orderId, requestBody)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            // A nonzero code becomes a failure: msg is the exception message and the code is the
            // cause's message, so code 3 reads back as "3".
            emit(Result.failure(Exception(result.msg, Exception("${result.code}"))))
        }
    }
}
