/*
 * Declares the reservation endpoints as Retrofit suspend calls: paged listing, create, read,
 * update, status change and delete by id, plus a month summary and per-day table status. Unlike
 * OrderApi, the bodies here are typed request classes that the configured Retrofit converter
 * serializes. Calls typed ObjectResult of Unit read no data from the reply.
 */
package cn.com.garmerio.psr_bar.network.api

import cn.com.garmerio.psr_bar.data.CreateReservationRequest
import cn.com.garmerio.psr_bar.data.DayTableStatusResponse
import cn.com.garmerio.psr_bar.data.MonthSummaryResponse
import cn.com.garmerio.psr_bar.data.Reservation
import cn.com.garmerio.psr_bar.data.ReservationListResponse
import cn.com.garmerio.psr_bar.data.ReservationStatusRequest
import cn.com.garmerio.psr_bar.data.UpdateReservationRequest
import cn.com.garmerio.psr_bar.network.data.ObjectResult
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ReservationApi {
    /**
     * Kotlin fills in the defaults at the call site, so Retrofit always receives every parameter.
     * Only an explicit null for status, date or phone drops that key from the query, while the
     * non-null defaults, including table_id=0, are always sent.
     */
    @GET("reservation")
    suspend fun list(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
        @Query("status") status: String? = "",
        @Query("date") date: String? = "",
        @Query("phone") phone: String? = "",
        @Query("table_id") tableId: Long = 0L,
    ): ObjectResult<ReservationListResponse>

    @POST("reservation")
    suspend fun create(@Body req: CreateReservationRequest): ObjectResult<Reservation>

    @GET("reservation/{id}")
    suspend fun detail(@Path("id") id: Long): ObjectResult<Reservation>

    @PUT("reservation/{id}")
    suspend fun update(@Path("id") id: Long, @Body req: UpdateReservationRequest): ObjectResult<Unit>

    @POST("reservation/{id}/status")
    suspend fun updateStatus(@Path("id") id: Long, @Body req: ReservationStatusRequest): ObjectResult<Unit>

    @DELETE("reservation/{id}")
    suspend fun delete(@Path("id") id: Long): ObjectResult<Unit>

    @GET("reservation/month-summary")
    suspend fun monthSummary(
        @Query("year") year: Int,
        @Query("month") month: Int,
    ): ObjectResult<MonthSummaryResponse>

    @GET("reservation/day-tables")
    suspend fun dayTableStatus(
        @Query("date") date: String,
    ): ObjectResult<DayTableStatusResponse>

}
