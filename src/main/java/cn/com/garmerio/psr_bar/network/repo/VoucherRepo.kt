/*
 * Sends voucher verification, redemption and redemption-list requests through one shared service
 * and emits each reply as a single Result from a cold flow, so no request happens until the flow
 * is collected and every collection repeats it. A reply code of 0 means success; any other code
 * becomes a failure whose message is the reply message and whose cause's message is the code as
 * text.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.VoucherRedeemReply
import cn.com.garmerio.psr_bar.data.VoucherRedeemRequest
import cn.com.garmerio.psr_bar.data.VoucherRedemptionList
import cn.com.garmerio.psr_bar.data.VoucherVerifyReply
import cn.com.garmerio.psr_bar.network.RetrofitManager
import cn.com.garmerio.psr_bar.network.api.VoucherApi
import kotlin.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

object VoucherRepo {
    /**
     * Created when the object is first used, then shared by all three calls.
     */
    private val mService = RetrofitManager.getService(VoucherApi::class.java)

    fun verifyDouyinVoucher(code: String): Flow<Result<VoucherVerifyReply>> = flow {
        val reqObj = buildJsonObject {
            put("code", code)
        }
        // For code "A1" the body is {"code":"A1"}, sent as UTF-8 JSON.
        val body = reqObj.toString().toRequestBody("application/json;charset=utf-8".toMediaType())

        val reply = mService.verifyDouyinVoucher(body)
        if (reply.code == 0) {
            // A success with null data still yields a value, because a default-constructed reply
            // takes its place, so collectors never receive null.
            @Suppress("UNCHECKED_CAST")
            emit(Result.success((reply.data as VoucherVerifyReply?) ?: VoucherVerifyReply()))
        } else {
            emit(Result.failure(Exception(reply.msg, Exception(reply.code.toString()))))
        }
    }

    fun redeemDouyinVoucher(request: VoucherRedeemRequest): Flow<Result<VoucherRedeemReply>> = flow {
        // The generated serializer writes the body, so its JSON fields follow the class's serial
        // names.
        val body = Json.encodeToString(VoucherRedeemRequest.serializer(), request)
            .toRequestBody("application/json;charset=utf-8".toMediaType())

        val reply = mService.redeemDouyinVoucher(body)
        if (reply.code == 0) {
            @Suppress("UNCHECKED_CAST")
            emit(Result.success((reply.data as VoucherRedeemReply?) ?: VoucherRedeemReply()))
        } else {
            emit(Result.failure(Exception(reply.msg, Exception(reply.code.toString()))))
        }
    }

    fun listRedemptions(orderId: Int): Flow<Result<VoucherRedemptionList>> = flow {
        val reply = mService.listRedemptions(orderId)
        if (reply.code == 0) {
            @Suppress("UNCHECKED_CAST")
            emit(Result.success((reply.data as VoucherRedemptionList?) ?: VoucherRedemptionList()))
        } else {
            emit(Result.failure(Exception(reply.msg, Exception(reply.code.toString()))))
        }
    }
}
