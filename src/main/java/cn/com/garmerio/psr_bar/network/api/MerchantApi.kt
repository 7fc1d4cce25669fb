/*
 * Declares two Retrofit suspend calls for merchant data: a GET with no path or query parameters
 * for merchant info, and a POST that sends a caller-built body to check the app version.
 */
package cn.com.garmerio.psr_bar.network.api

import cn.com.garmerio.psr_bar.data.AppVersion
import cn.com.garmerio.psr_bar.data.Merchant
import cn.com.garmerio.psr_bar.network.data.ObjectResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface MerchantApi {

    @GET("merchant/by-merchant-id")
    suspend fun getMerchantInfo(): ObjectResult<Merchant.MerchantInfo>

    @POST("appVersion/update-info")
    suspend fun checkAppVersion(
        @Body body: RequestBody
    ): ObjectResult<AppVersion>

}
