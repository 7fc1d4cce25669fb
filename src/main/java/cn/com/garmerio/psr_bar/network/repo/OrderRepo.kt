/*
 * Wraps each order, checkout and payment call of the remote order service in a cold Flow that
 * emits one Result. Request objects are serialized with kotlinx.serialization into a UTF-8 JSON
 * body, or passed as plain arguments, and the suspending service call runs only when the flow is
 * collected, so each collection sends a fresh request. Every method reads the reply envelope the
 * same way: code 0 becomes a success carrying data, and any other code becomes a failure whose
 * message is the server's msg and whose cause message is the code as text. Exceptions thrown by
 * the call itself, or by a null data on code 0, are not wrapped and reach the collector.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.AlipayPayResponse
import cn.com.garmerio.psr_bar.data.AlipayQueryResponse
import cn.com.garmerio.psr_bar.data.ListRequest
import cn.com.garmerio.psr_bar.data.MakeBatchOrderRequest
import cn.com.garmerio.psr_bar.data.MakeOrderRequest
import cn.com.garmerio.psr_bar.data.MemberBalanceCheckoutReply
import cn.com.garmerio.psr_bar.data.MemberBalanceCheckoutRequest
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.data.ReturnOrderRequest
import cn.com.garmerio.psr_bar.data.TransferFoodRequest
import cn.com.garmerio.psr_bar.data.UrgeOrderRequest
import cn.com.garmerio.psr_bar.network.RetrofitManager
import cn.com.garmerio.psr_bar.network.api.OrderApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds no state apart from the shared service proxy, and each method returns a new flow, so calls
 * do not affect one another.
 */
object OrderRepo {
    /**
     * Created once, when the object is first used, and shared by every method below.
     */
    internal val mService = RetrofitManager.getService(OrderApi::class.java)

    /**
     * Posts the serialized order and, on code 0, emits the integer the service returns as data.
     */
    fun makeOrder(request: MakeOrderRequest): Flow<Result<Int>> = flow {
        // Passing the serializer explicitly means the JSON field names and defaults are whatever
        // MakeOrderRequest's generated serializer produces.
        val requestPayload = Json.encodeToString(MakeOrderRequest.serializer(), request)
        // The media type sets the Content-Type of the body, and its charset matches the UTF-8
        // bytes that toRequestBody writes by default.
        val requestBody = requestPayload.toRequestBody("application/json;charset=utf-8".toMediaType())
        // This suspends inside the flow builder, so nothing is sent until a collector starts, and
        // an exception from the call escapes the flow instead of becoming a failure Result.
        val response = mService.makeOrder(requestBody)
        // For example, code 0 with data 42 emits success(42), while code 2 with msg "x" emits a
        // failure whose message is "x" and whose cause has the message "2", so callers read the
        // code back from cause?.message.
        when (response.code) {
            // The !! turns a code-0 reply with null data into a NullPointerException thrown to the
            // collector, not a failure Result.
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * Same pipeline as makeOrder, but it calls the service's makeBarOrder.
     */
    fun makeBarOrder(request: MakeOrderRequest): Flow<Result<Int>> = flow {
        val requestPayload = Json.encodeToString(MakeOrderRequest.serializer(), request)
        val requestBody = requestPayload.toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.makeBarOrder(requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * Same pipeline as makeOrder, but it calls makeCashOrder.
     */
    fun makeCashOrder(request: MakeOrderRequest): Flow<Result<Int>> = flow {
        val requestPayload = Json.encodeToString(MakeOrderRequest.serializer(), request)
        val requestBody = requestPayload.toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.makeCashOrder(requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * memberId is 0 when the caller omits it; the order id goes in the path and the member id in a
     * {"member_id":…} JSON body.
     */
    fun checkoutWithCash(orderId: Int, memberId: Int = 0): Flow<Result<Int>> = flow {
        val requestBody = buildJsonObject { put("member_id", memberId) }.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.checkoutWithCash(orderId, requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * The password is forwarded exactly as given; nothing here hashes or checks it.
     */
    fun checkoutWithMemberBalance(
        orderId: Int,
        memberId: Int,
        password: String
    ): Flow<Result<MemberBalanceCheckoutReply>> = flow {
        // The success value is the MemberBalanceCheckoutReply object itself rather than an
        // integer.
        val requestPayload = Json.encodeToString(MemberBalanceCheckoutRequest.serializer(), MemberBalanceCheckoutRequest(memberId, password))
        val requestBody = requestPayload.toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.checkoutWithMemberBalance(orderId, requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * Sends the order id and the plate string unchanged; the plate is not validated here.
     */
    fun updatePlateNumber(orderId: Int, plateNumber: String): Flow<Result<Int>> = flow {
        val requestBody = buildJsonObject { put("plate_number", plateNumber) }.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.updatePlateNumber(orderId, requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * Same serialization as makeOrder, sent to the fast-food cash endpoint.
     */
    fun makeFastFoodCashOrder(request: MakeOrderRequest): Flow<Result<Int>> = flow {
        val requestPayload = Json.encodeToString(MakeOrderRequest.serializer(), request)
        val requestBody = requestPayload.toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.makeFastFoodCashOrder(requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * An empty list is still a success; only a null data on code 0 throws.
     */
    fun getOrdersByTableId(tableId: Int): Flow<Result<List<Order.WithDetails>>> = flow {
        val response = mService.getOrderListByTableId(tableId)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * Identifies the whole order by id alone, with no body.
     */
    fun returnOrderByOrderId(orderId: Int): Flow<Result<Int>> = flow {
        val response = mService.putReturnOrderByOrderId(orderId)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * The order id travels as its own argument beside the JSON body that lists what is returned.
     */
    fun returnFoodsByFoodId(orderId: Int, requestData: ReturnOrderRequest): Flow<Result<Int>> = flow {
        val requestPayload = Json.encodeToString(ReturnOrderRequest.serializer(), requestData)
        val requestBody = requestPayload.toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.putReturnFood(orderId, requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * The TransferFoodRequest body carries all the transfer details; no id is passed separately.
     */
    fun transferFood(request: TransferFoodRequest): Flow<Result<Int>> = flow {
        val requestPayload = Json.encodeToString(TransferFoodRequest.serializer(), request)
        val requestBody = requestPayload.toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.postTransferFood(requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * Argument order matters: the order id comes first, then the target table id.
     */
    fun putChangingTableByTableId(orderId: Int, tableId: Int): Flow<Result<Int>> = flow {
        val requestBody = """{"table_id":$tableId}""".toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.putChangingTableByTableId(orderId, requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * The two ids are passed in the order given, original first and target second, so swapping
     * them changes the call.
     */
    fun putChangingOrderIDToOrderID(originalOrderId: Int, targetOrderId: Int): Flow<Result<Int>> = flow {
        val requestBody = """{"original_order_id":$originalOrderId,"target_order_id":$targetOrderId}""".toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.putChangingOrderIDToOrderID(requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * Reuses the MakeOrderRequest shape for items added to the existing order, and calls the
     * service's addOrder.
     */
    fun addFood(orderId: Int, request: MakeOrderRequest): Flow<Result<Int>> = flow {
        val requestPayload = Json.encodeToString(MakeOrderRequest.serializer(), request)
        val requestBody = requestPayload.toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.addOrder(orderId, requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * The order id goes as an argument and the UrgeOrderRequest goes as the JSON body.
     */
    fun urgeFoods(orderId: Int, request: UrgeOrderRequest): Flow<Result<Int>> = flow {
        val requestPayload = Json.encodeToString(UrgeOrderRequest.serializer(), request)
        val requestBody = requestPayload.toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.urgeOrder(orderId, requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * Emits the order together with its detail lines as one Order.WithDetails value.
     */
    fun getOrderWithDetails(orderId: Int): Flow<Result<Order.WithDetails>> = flow {
        val response = mService.getOrderWithDetails(orderId)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * Like getOrderWithDetails, but the result type also includes bill data.
     */
    fun getOrderWithBillAndDetails(orderId: Int): Flow<Result<Order.WithBillAndDetails>> = flow {
        val response = mService.getOrderWithBillAndDetails(orderId)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * The ListRequest is sent as a JSON body, and the emitted Order.ListResponse is passed through
     * as the service returns it.
     */
    fun getOrderList(request: ListRequest): Flow<Result<Order.ListResponse>> = flow {
        val requestPayload = Json.encodeToString(ListRequest.serializer(), request)
        val requestBody = requestPayload.toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.getOrderList(requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * The string data is emitted as is, with no parsing or decoding here.
     */
    fun getWechatQrCodeForOrderID(orderId: Int): Flow<Result<String>> = flow {
        val response = mService.getWechatQrCode(orderId)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * Passes the order id as its only argument and emits the returned string unchanged.
     */
    fun getWechatQueryOrderByOutTradeNo(orderId: Int): Flow<Result<String>> = flow {
        val response = mService.getWechatQueryOrderByOutTradeNo(orderId)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * The scanned authCode is forwarded with the order id, and the success value is an
     * Order.CheckoutData.
     */
    fun createWechatMicroPay(orderId: Int, authCode: String): Flow<Result<Order.CheckoutData>> = flow {
        val requestBody = buildJsonObject {
            put("auth_code", authCode)
            put("order_id", orderId)
        }.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.createWechatMicroPay(requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * Takes only the order id and emits the string data unchanged.
     */
    fun queryWechatMicroPay(orderId: Int): Flow<Result<String>> = flow {
        val response = mService.queryWechatMicroPay(orderId)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * Same as the WeChat QR call, but it calls the Alipay endpoint.
     */
    fun getAlipayQrCodeForOrderID(orderId: Int): Flow<Result<String>> = flow {
        val response = mService.getAlipayQrCode(orderId)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * Unlike the other methods, success emits the whole response, so the caller also gets code and
     * msg, and a null data field does not throw.
     */
    fun queryAlipayTrade(orderId: Int): Flow<Result<AlipayQueryResponse>> = flow {
        val response = mService.queryAlipayTrade(orderId)
        when (response.code) {
            0 -> emit(Result.success(response))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    fun alipayTradePay(orderId: Int, authCode: String): Flow<Result<AlipayPayResponse>> = flow {
        // Built by hand rather than from a data class; for authCode "abc" and orderId 5 the body
        // is {"auth_code":"abc","order_id":5}.
        val requestData = buildJsonObject {
            put("auth_code", authCode)
            put("order_id", orderId)
        }.toString()
        val requestBody = requestData.toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.alipayTradePay(requestBody)
        when (response.code) {
            // The envelope fields are copied into a new AlipayPayResponse, and data is passed
            // without !!, so a null data still yields a success.
            0 -> emit(
                Result.success(
                    AlipayPayResponse(
                        response.code,
                        response.msg,
                        response.data
                    )
                )
            )
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * memberId defaults to 0, and the success value is an integer.
     */
    fun checkoutWechatPersonal(orderId: Int, memberId: Int = 0): Flow<Result<Int>> = flow {
        val requestBody = buildJsonObject { put("member_id", memberId) }.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.wechatPersonalCheckout(orderId, requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * Same arguments as the WeChat personal checkout, but the success value is a String.
     */
    fun checkoutAlipayPersonal(orderId: Int, memberId: Int = 0): Flow<Result<String>> = flow {
        val requestBody = buildJsonObject { put("member_id", memberId) }.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.alipayPersonalCheckout(orderId, requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * The day string is forwarded unparsed; its format is not checked here.
     */
    fun getDetailsByDay(day: String): Flow<Result<List<OrderDetail>>> = flow {
        val response = mService.getDetailsByDay(day)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    /**
     * Emits the list of integers the service returns for the batch.
     */
    fun makeBatchOrder(request: MakeBatchOrderRequest): Flow<Result<List<Int>>> = flow {
        val requestPayload = Json.encodeToString(MakeBatchOrderRequest.serializer(), request)
        val requestBody = requestPayload.toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.makeBatchOrder(requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    fun batchCheckoutWithCash(tableIds: List<Int>): Flow<Result<List<Int>>> = flow {
        // For tableIds [3, 7] the body is {"table_ids":[3,7]}; an empty list still sends
        // {"table_ids":[]}.
        val payload = buildJsonObject {
            put("table_ids", JsonArray(tableIds.map { JsonPrimitive(it) }))
        }
        // JsonObject.toString gives compact JSON, which is what the body carries.
        val requestBody = payload.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
        val response = mService.batchCheckoutWithCash(requestBody)
        when (response.code) {
            0 -> emit(Result.success(response.data!!))
            else -> emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }
}
