/*
 * Maps order operations onto Retrofit suspend calls: reading orders with their details or bills,
 * creating, changing and returning orders, and checkout by cash, member balance, WeChat and
 * Alipay. Most writes take a raw okhttp RequestBody, so the caller encodes the payload and sets
 * its content type before calling. Results come back wrapped in ObjectResult or ListResult, except
 * the two Alipay trade calls, which decode straight into their own response types.
 */
package cn.com.garmerio.psr_bar.network.api

import cn.com.garmerio.psr_bar.data.AlipayPayResponse
import cn.com.garmerio.psr_bar.data.AlipayQueryResponse
import cn.com.garmerio.psr_bar.data.MemberBalanceCheckoutReply
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.network.data.ListResult
import cn.com.garmerio.psr_bar.network.data.ObjectResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface OrderApi {
    /**
     * The orderId is put into the relative path, which Retrofit resolves against the client's base
     * URL. A non-2xx reply makes the suspend call throw rather than return.
     */
    @GET("order/with-details/{orderId}")
    suspend fun getOrderWithDetails(@Path("orderId") orderId: Int): ObjectResult<Order.WithDetails>

    @GET("order/with-bill-and-details/{orderId}")
    suspend fun getOrderWithBillAndDetails(@Path("orderId") orderId: Int): ObjectResult<Order.WithBillAndDetails>

    /**
     * Uses ListResult rather than ObjectResult, so this list arrives in a different wrapper from
     * getDetailsByDay, which wraps its List in ObjectResult.
     */
    @GET("order/list-by-table/{tableId}")
    suspend fun getOrderListByTableId(@Path("tableId") tableId: Int): ListResult<Order.WithDetails>

    @POST("order/make-bar-order")
    suspend fun makeBarOrder(@Body body: RequestBody): ObjectResult<Int>

    @POST("order/make-cash-order")
    suspend fun makeCashOrder(@Body body: RequestBody): ObjectResult<Int>

    @POST("order/fast-food-make-cash-order")
    suspend fun makeFastFoodCashOrder(@Body body: RequestBody): ObjectResult<Int>

    /**
     * Both batch endpoints return a List of Int inside ObjectResult, where the single-order calls
     * return one Int.
     */
    @POST("order/make-batch-order")
    suspend fun makeBatchOrder(@Body body: RequestBody): ObjectResult<List<Int>>

    @POST("order/batch-checkout-with-cash")
    suspend fun batchCheckoutWithCash(@Body body: RequestBody): ObjectResult<List<Int>>

    @PUT("order/add-food/{orderId}")
    suspend fun addOrder(@Path("orderId") orderId: Int, @Body body: RequestBody): ObjectResult<Int>

    @PUT("order/update-changing-orderId-to-orderId")
    suspend fun putChangingOrderIDToOrderID(@Body body: RequestBody): ObjectResult<Int>

    @PUT("order/update-changing-table-by-tableId/{orderId}")
    suspend fun putChangingTableByTableId(@Path("orderId") orderId: Int, @Body reqBody: RequestBody): ObjectResult<Int>

    /**
     * Unlike the other order PUTs, this call sends no body, so the order is named only by the
     * path.
     */
    @PUT("order/return-order/{orderId}")
    suspend fun putReturnOrderByOrderId(@Path("orderId") orderId: Int): ObjectResult<Int>

    @PUT("order/return-food/{orderId}")
    suspend fun putReturnFood(@Path("orderId") orderId: Int, @Body reqBody: RequestBody): ObjectResult<Int>

    @POST("order/transfer-food")
    suspend fun postTransferFood(@Body body: RequestBody): ObjectResult<Int>

    @PUT("order/urge-food/{orderId}")
    suspend fun urgeOrder(@Path("orderId") orderId: Int, @Body reqBody: RequestBody): ObjectResult<Int>

    @POST("order/make-order")
    suspend fun makeOrder(@Body reqBody: RequestBody): ObjectResult<Int>

    @POST("order/checkout-with-cash/{orderId}")
    suspend fun checkoutWithCash(@Path("orderId") orderId: Int, @Body reqBody: RequestBody): ObjectResult<Int>

    @POST("order/checkout-with-member-balance/{orderId}")
    suspend fun checkoutWithMemberBalance(@Path("orderId") orderId: Int, @Body reqBody: RequestBody): ObjectResult<MemberBalanceCheckoutReply>

    /**
     * The day string goes into the path as given, URL-encoded by Retrofit, so its format must
     * match what the server parses.
     */
    @GET("order-detail/by-day/{day}")
    suspend fun getDetailsByDay(@Path("day") day: String): ObjectResult<List<OrderDetail>>

    @POST("order/alipay-personal-checkout/{orderId}")
    suspend fun alipayPersonalCheckout(@Path("orderId") orderId: Int, @Body reqBody: RequestBody): ObjectResult<String>

    @POST("order/wechat-personal-checkout/{orderId}")
    suspend fun wechatPersonalCheckout(@Path("orderId") orderId: Int, @Body reqBody: RequestBody): ObjectResult<Int>

    @POST("order/create-wechat-qrcode/{orderId}")
    suspend fun getWechatQrCode(@Path("orderId") orderId: Int): ObjectResult<String>

    @POST("order/wechat-micro-pay-query/{orderId}")
    suspend fun queryWechatMicroPay(@Path("orderId") orderId: Int): ObjectResult<String>

    @POST("order/query-order-by-out-trade-no/{orderId}")
    suspend fun getWechatQueryOrderByOutTradeNo(@Path("orderId") orderId: Int): ObjectResult<String>

    @POST("order/alipay-trade-pre-create/{orderId}")
    suspend fun getAlipayQrCode(@Path("orderId") orderId: Int): ObjectResult<String>

    @POST("order/create-wechat-micro-pay")
    suspend fun createWechatMicroPay(@Body body: RequestBody): ObjectResult<Order.CheckoutData>

    /**
     * Returns AlipayPayResponse directly instead of ObjectResult, so the converter decodes the
     * whole reply body into it; the same holds for queryAlipayTrade below.
     */
    @POST("order/alipay-trade-pay")
    suspend fun alipayTradePay(@Body body: RequestBody): AlipayPayResponse

    @POST("order/alipay-trade-query/{orderId}")
    suspend fun queryAlipayTrade(@Path("orderId") orderId: Int): AlipayQueryResponse

    @PUT("order/update-plate-number/{orderId}")
    suspend fun updatePlateNumber(
        @Path("orderId") orderId: Int,
        @Body reqBody: RequestBody,
    ): ObjectResult<Int>

    /**
     * Listing uses POST, so any filter criteria travel in the caller-built body instead of the
     * URL.
     */
    @POST("order/list")
    suspend fun getOrderList(@Body reqBody: RequestBody): ObjectResult<Order.ListResponse>
}
