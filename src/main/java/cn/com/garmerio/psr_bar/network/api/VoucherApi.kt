/*
 * Retrofit suspend calls for Douyin vouchers, with every reply wrapped in ObjectResult. Verify and
 * redeem each post a raw body that the caller builds. A GET lists the redemptions for one order.
 */
package cn.com.garmerio.psr_bar.network.api

import cn.com.garmerio.psr_bar.data.VoucherRedeemReply
import cn.com.garmerio.psr_bar.data.VoucherRedemptionList
import cn.com.garmerio.psr_bar.data.VoucherVerifyReply
import cn.com.garmerio.psr_bar.network.data.ObjectResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface VoucherApi {
    @POST("voucher/douyin/verify")
    suspend fun verifyDouyinVoucher(@Body body: RequestBody): ObjectResult<VoucherVerifyReply>

    @POST("voucher/douyin/redeem")
    suspend fun redeemDouyinVoucher(@Body body: RequestBody): ObjectResult<VoucherRedeemReply>

    /**
     * The order id goes out as the order_id query parameter.
     */
    @GET("voucher/redemptions")
    suspend fun listRedemptions(@Query("order_id") orderId: Int): ObjectResult<VoucherRedemptionList>
}
