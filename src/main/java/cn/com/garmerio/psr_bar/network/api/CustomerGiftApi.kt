/*
 * Declares the Retrofit endpoints for customer gift balances, covering lookup, paged listing,
 * creation and changes to a balance, record histories, and paying an order from a gift. Get an
 * implementation from RetrofitManager.getService. Every method is a suspend function, so it must
 * be called from a coroutine, and every reply comes wrapped in ObjectResult. Paged calls default
 * to page 1 with 20 items per page.
 */
package cn.com.garmerio.psr_bar.network.api

import cn.com.garmerio.psr_bar.data.AddCustomerGiftRequest
import cn.com.garmerio.psr_bar.data.AdjustCustomerGiftRequest
import cn.com.garmerio.psr_bar.data.CreateCustomerGiftRequest
import cn.com.garmerio.psr_bar.data.CustomerGift
import cn.com.garmerio.psr_bar.data.CustomerGiftAdjustmentRecordsResponse
import cn.com.garmerio.psr_bar.data.CustomerGiftCheckoutReply
import cn.com.garmerio.psr_bar.data.CustomerGiftListResponse
import cn.com.garmerio.psr_bar.data.CustomerGiftRechargeRecordsResponse
import cn.com.garmerio.psr_bar.data.CustomerGiftUsageRecordsResponse
import cn.com.garmerio.psr_bar.network.data.ObjectResult
import kotlin.Unit
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CustomerGiftApi {
    @GET("customer-gift/query")
    suspend fun queryByPhone(@Query("phone") phone: String): ObjectResult<CustomerGift>

    /**
     * Although this is a POST, the filters travel as query parameters and no body is sent; the
     * defaults return the first 20 entries for an empty keyword.
     */
    @POST("customer-gift/list")
    suspend fun list(
        @Query("keyword") keyword: String = "",
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ObjectResult<CustomerGiftListResponse>

    /**
     * The trailing slash stays in the resolved URL, which becomes customer-gift/ under the base
     * path.
     */
    @POST("customer-gift/")
    suspend fun create(@Body body: CreateCustomerGiftRequest): ObjectResult<CustomerGift>

    @POST("customer-gift/{id}/adjust")
    suspend fun adjust(
        @Path("id") id: Long,
        @Body body: AdjustCustomerGiftRequest
    ): ObjectResult<CustomerGift>

    @GET("customer-gift/{id}/adjustment-records")
    suspend fun adjustmentRecords(
        @Path("id") id: Long,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ObjectResult<CustomerGiftAdjustmentRecordsResponse>

    @GET("customer-gift/{id}/recharge-records")
    suspend fun rechargeRecords(
        @Path("id") id: Long,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ObjectResult<CustomerGiftRechargeRecordsResponse>

    /**
     * Empty start_date and end_date are still sent as empty query values, because Retrofit leaves
     * out only null query parameters.
     */
    @GET("customer-gift/{id}/usage-records")
    suspend fun usageRecords(
        @Path("id") id: Long,
        @Query("start_date") startDate: String = "",
        @Query("end_date") endDate: String = "",
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ObjectResult<CustomerGiftUsageRecordsResponse>

    /**
     * The payload type is Unit, so callers can check only the ObjectResult wrapper.
     */
    @DELETE("customer-gift/{id}")
    suspend fun delete(@Path("id") id: Long): ObjectResult<Unit>

    @POST("customer-gift/{id}/add-amount")
    suspend fun addGift(
        @Path("id") id: Long,
        @Body body: AddCustomerGiftRequest
    ): ObjectResult<CustomerGift>

    /**
     * A raw RequestBody bypasses the json converter, so the caller chooses the content type and
     * encoding. This path sits under order/ rather than customer-gift/.
     */
    @POST("order/checkout-with-customer-gift/{orderId}")
    suspend fun checkoutWithGift(
        @Path("orderId") orderId: Long,
        @Body body: RequestBody
    ): ObjectResult<CustomerGiftCheckoutReply>
}
