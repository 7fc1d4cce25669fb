/*
 * Retrofit suspend calls for merchant staff: one lists the staff as a ListResult, and one logs a
 * staff member in.
 */
package cn.com.garmerio.psr_bar.network.api

import cn.com.garmerio.psr_bar.data.Staff
import cn.com.garmerio.psr_bar.network.data.ListResult
import cn.com.garmerio.psr_bar.network.data.ObjectResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface StaffApi {
    @GET("merchant-staff/list-by-merchant")
    suspend fun getStaffs(): ListResult<Staff>

    /**
     * The login body goes out exactly as the caller built it, so its content type and fields are
     * set by the caller.
     */
    @POST("merchant-staff/login")
    suspend fun login(@Body body: RequestBody): ObjectResult<Staff>
}
