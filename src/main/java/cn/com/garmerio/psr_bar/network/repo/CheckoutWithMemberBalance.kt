/*
 * Checks out an order by charging the member's balance. The member id and password are encoded
 * through MemberBalanceCheckoutRequest's serializer rather than a hand-built object. One
 * collection emits one Result holding the reply or the server's msg and code.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.MemberBalanceCheckoutReply
import cn.com.garmerio.psr_bar.data.MemberBalanceCheckoutRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal fun checkoutWithMemberBalance(
    memberId: Int, password: String, orderId: Int
): Flow<Result<MemberBalanceCheckoutReply>> {
    return flow {
        // The password goes out in the request body alongside the member id, so it appears in
        // whatever logs this body.
        val content = Json.encodeToString(MemberBalanceCheckoutRequest.serializer(), MemberBalanceCheckoutRequest(memberId, password))
        val requestBody = content.toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = OrderRepo.mService.checkoutWithMemberBalance(orderId, requestBody)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg, Exception("${result.code}"))))
        }
    }
}
