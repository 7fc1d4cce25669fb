/*
 * Wraps each customer gift endpoint of the API service in a cold flow that emits a single Result.
 * Every method makes one suspend call on the shared service. A response code of 0 counts as
 * success, and any other code becomes a failure carrying the server message. List and record
 * queries substitute an empty response when data is null, while the other calls require non-null
 * data. Nothing is cached, so every collection sends a new request.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.AddCustomerGiftRequest
import cn.com.garmerio.psr_bar.data.AdjustCustomerGiftRequest
import cn.com.garmerio.psr_bar.data.CreateCustomerGiftRequest
import cn.com.garmerio.psr_bar.data.CustomerGiftAdjustmentRecordsResponse
import cn.com.garmerio.psr_bar.data.CustomerGiftCheckoutRequest
import cn.com.garmerio.psr_bar.data.CustomerGiftListResponse
import cn.com.garmerio.psr_bar.data.CustomerGiftRechargeRecordsResponse
import cn.com.garmerio.psr_bar.data.CustomerGiftUsageRecordsResponse
import cn.com.garmerio.psr_bar.network.RetrofitManager
import cn.com.garmerio.psr_bar.network.api.CustomerGiftApi

import kotlinx.coroutines.flow.flow

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

object CustomerGiftRepo {
    /**
     * Created once when the object is first accessed, and shared by all methods.
     */
    private val mService =  RetrofitManager.getService(CustomerGiftApi::class.java)
    /**
     * Surrounding whitespace is trimmed from the phone before the lookup, and the returned data is
     * emitted without a null check.
     */
    fun queryByPhone(phone: String) = flow{
        val r = mService.queryByPhone(phone.trim())
        if (r.code == 0) emit(Result.success(r.data))
        else emit(Result.failure(Exception(r.msg)))
    }
    /**
     * By default this requests page 1 with 20 items and an empty keyword. The keyword is trimmed,
     * and a null payload becomes an empty response so collectors never receive null.
     */
    fun list(keyword: String = "", page: Int = 1, pageSize: Int = 20) = flow {
        val r = mService.list(keyword.trim(), page, pageSize)
        if (r.code == 0) emit(Result.success(r.data ?: CustomerGiftListResponse()))
        else emit(Result.failure(Exception(r.msg)))
    }
    fun create(request: CreateCustomerGiftRequest) = flow {
        val r = mService.create(request)
        // A success code with null data throws NullPointerException inside the flow, so it reaches
        // the collector as an exception rather than a failure Result. The same holds for addGift,
        // checkoutWithGift and adjust.
        if (r.code == 0) emit(Result.success(r.data!!))
        else emit(Result.failure(Exception(r.msg)))
    }
    fun addGift(id: Long, amount: Double, perUseLimit: Double, sourceOrderId: Long = 0, adminPassword: String = "", remark: String = "") = flow {
        val r = mService.addGift(id, AddCustomerGiftRequest(amount, perUseLimit, sourceOrderId, adminPassword, remark))
        if (r.code == 0) emit(Result.success(r.data!!))
        else emit(Result.failure(Exception(r.msg)))
    }
    fun checkoutWithGift(orderId: Long, phone: String, plateNumber: String = "", giftDeduction: Double, paymentMethod: String, cashPaid: Double = 0.0, wechatPaid: Double = 0.0, alipayPaid: Double = 0.0, memberPaid: Double = 0.0, memberId: Long = 0, memberPhone: String = "", memberPassword: String = "", wechatAuthCode: String = "", alipayAuthCode: String = "") = flow {
        // Unlike the other calls, the checkout body is serialized here to JSON and sent as a raw
        // UTF-8 request body, with orderId kept outside it.
        val body = kotlinx.serialization.json.Json.encodeToString(
            CustomerGiftCheckoutRequest.serializer(),
            CustomerGiftCheckoutRequest(phone, plateNumber, giftDeduction, paymentMethod, cashPaid, wechatPaid, alipayPaid, memberPaid, memberId, memberPhone, memberPassword, wechatAuthCode, alipayAuthCode)
        ).toRequestBody("application/json;charset=utf-8".toMediaType())
        val r = mService.checkoutWithGift(orderId, body)
        if (r.code == 0) emit(Result.success(r.data!!))
        else emit(Result.failure(Exception(r.msg)))
    }
    fun adjust(id: Long, adjustmentAmount: Double, adjustmentType: Int, adminPassword: String = "", remark: String = "") = flow {
        val r = mService.adjust(id, AdjustCustomerGiftRequest(adjustmentAmount, adjustmentType, adminPassword, remark))
        if (r.code == 0) emit(Result.success(r.data!!))
        else emit(Result.failure(Exception(r.msg)))
    }
    fun delete(id: Long) = flow {
        val r = mService.delete(id)
        // Any payload is ignored, and success is reported as Unit.
        if (r.code == 0) emit(Result.success(Unit))
        else emit(Result.failure(Exception(r.msg)))
    }
    fun usageRecords(id: Long, startDate: String = "", endDate: String = "", page: Int = 1, pageSize: Int = 20) = flow {
        // Unlike the phone and keyword, the date strings are passed to the service without
        // trimming.
        val r = mService.usageRecords(id, startDate, endDate, page, pageSize)
        if (r.code == 0) emit(Result.success(r.data ?: CustomerGiftUsageRecordsResponse()))
        else emit(Result.failure(Exception(r.msg)))
    }
    fun rechargeRecords(id: Long, page: Int = 1, pageSize: Int = 20) = flow {
        val r = mService.rechargeRecords(id, page, pageSize)
        if (r.code == 0) emit(Result.success(r.data ?: CustomerGiftRechargeRecordsResponse()))
        else emit(Result.failure(Exception(r.msg)))
    }
    fun adjustmentRecords(id: Long, page: Int = 1, pageSize: Int = 20) = flow {
        val r = mService.adjustmentRecords(id, page, pageSize)
        if (r.code == 0) emit(Result.success(r.data ?: CustomerGiftAdjustmentRecordsResponse()))
        else emit(Result.failure(Exception(r.msg)))
    }
}
