/*
 * Fetches the current shift summary, confirms a shift to get its bill, and lists past shift bills.
 */
package cn.com.garmerio.psr_bar.network.api

import cn.com.garmerio.psr_bar.network.data.ObjectResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ShiftApi {
    @GET("shift/summary")
    suspend fun getShiftSummary(): ObjectResult<ShiftSummaryReply>

    @POST("shift/confirm")
    suspend fun confirmShift(@Body body: ConfirmShiftRequest): ObjectResult<ShiftBillReply>

    /**
     * A null day or month drops that key from the query, while lastID (default 0) and limit
     * (default 20) are always sent.
     */
    @GET("shift/bills")
    suspend fun listShiftBills(
        @Query("day") day: String? = null,
        @Query("month") month: String? = null,
        @Query("lastID") lastID: Long = 0,
        @Query("limit") limit: Int = 20,
    ): ObjectResult<ShiftBillsReply>
}
