/*
 * Same request shape as the Alipay personal checkout, but sent to the WeChat personal endpoint,
 * and it yields an Int on success. Each collection makes one new request and emits exactly one
 * Result.
 */
package cn.com.garmerio.psr_bar.network.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal fun checkoutWechatPersonal(orderId: Int, memberId: Int): Flow<Result<Int>> {
    return flow {
        val content: String
        buildJsonObject {
            put("member_id", memberId)
        }.toString().run {
            content = this
        }
        val requestBody = content.toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = OrderRepo.mService.wechatPersonalCheckout(orderId, requestBody)
        if (result.code == 0) {
            // On code 0, data is asserted non-null, so a null here is thrown out of the flow
            // rather than emitted as a failure Result.
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg, Exception("${result.code}"))))
        }
    }
}
