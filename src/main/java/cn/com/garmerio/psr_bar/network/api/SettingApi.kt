/*
 * Reads merchant and receipt settings and reads or changes two single settings through Retrofit
 * suspend calls. The update bodies are typed objects serialized by the configured converter, and
 * the server replies with a String.
 */
package cn.com.garmerio.psr_bar.network.api

import cn.com.garmerio.psr_bar.data.MerchantSetting
import cn.com.garmerio.psr_bar.data.ReceiptSetting
import cn.com.garmerio.psr_bar.network.data.ObjectResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface SettingApi {
    @GET("merchant-setting/by-merchant")
    suspend fun getMerchantSetting(): ObjectResult<MerchantSetting>

    @GET("merchant-receipt-setting/by-merchant")
    suspend fun getMerchantReceiptSetting(): ObjectResult<ReceiptSetting>

    /**
     * The business-day cut hour uses one path for both operations: GET reads it and PUT writes it.
     */
    @GET("merchant-setting/business-day-cut-hour")
    suspend fun getBusinessDayCutHour(): ObjectResult<CutHourReply>

    @PUT("merchant-setting/business-day-cut-hour")
    suspend fun updateBusinessDayCutHour(
        @Body reqBody: CutHourRequest
    ): ObjectResult<String>

    @PUT("merchant-setting/return-order-kitchen-print")
    suspend fun updateReturnOrderKitchenPrint(
        @Body reqBody: KitchenPrintSwitchRequest
    ): ObjectResult<String>
}
