/*
 * Retrofit interface for member accounts: listing and keyword search, creation, recharge, point
 * adjustment, setting or clearing a pay password, deletion, and paged, date-bounded views of a
 * member's bills, point records and balance records. Every call suspends and returns an
 * ObjectResult. Retrofit fills each {id} path segment from the id argument.
 */
package cn.com.garmerio.psr_bar.network.api

import cn.com.garmerio.psr_bar.data.AdjustPointsRequest
import cn.com.garmerio.psr_bar.data.CreateMemberRequest
import cn.com.garmerio.psr_bar.data.Member
import cn.com.garmerio.psr_bar.data.MemberBalanceRecordsResponse
import cn.com.garmerio.psr_bar.data.MemberBillsResponse
import cn.com.garmerio.psr_bar.data.MemberListResponse
import cn.com.garmerio.psr_bar.data.MemberPointRecordsResponse
import cn.com.garmerio.psr_bar.data.RechargeMemberRequest
import cn.com.garmerio.psr_bar.data.SetMemberPayPasswordRequest
import cn.com.garmerio.psr_bar.network.data.ObjectResult
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MemberApi {
    /**
     * Kotlin defaults apply when arguments are omitted. An empty keyword is still sent as
     * keyword=, and paging starts at page 1 with 20 rows.
     */
    @GET("member/list")
    suspend fun list(
        @Query("keyword") keyword: String = "",
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ObjectResult<MemberListResponse>

    /**
     * Unlike list, this call returns a single Member for the keyword, not a paged response.
     */
    @GET("member/search")
    suspend fun search(
        @Query("keyword") keyword: String
    ): ObjectResult<Member>

    @POST("member/create")
    suspend fun create(
        @Body body: CreateMemberRequest
    ): ObjectResult<Member>

    /**
     * Recharge, adjust-points and set-pay-password each POST a body for member id and return a
     * Member.
     */
    @POST("member/recharge/{id}")
    suspend fun recharge(
        @Path("id") id: Int,
        @Body body: RechargeMemberRequest
    ): ObjectResult<Member>

    @POST("member/adjust-points/{id}")
    suspend fun adjustPoints(
        @Path("id") id: Int,
        @Body body: AdjustPointsRequest
    ): ObjectResult<Member>

    @POST("member/{id}/pay-password")
    suspend fun setPayPassword(
        @Path("id") id: Int,
        @Body body: SetMemberPayPasswordRequest
    ): ObjectResult<Member>

    /**
     * The pay password is cleared with a DELETE and no body; the id alone selects the member.
     */
    @DELETE("member/{id}/pay-password")
    suspend fun clearPayPassword(
        @Path("id") id: Int
    ): ObjectResult<Member>

    /**
     * The payload type is Unit, so only the ObjectResult envelope has content to read.
     */
    @DELETE("member/{id}")
    suspend fun delete(
        @Path("id") id: Int
    ): ObjectResult<Unit>

    /**
     * startDate and endDate are required strings passed through unchanged. As in list, page and
     * pageSize default to 1 and 20.
     */
    @GET("member/{id}/bills")
    suspend fun bills(
        @Path("id") id: Int,
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ObjectResult<MemberBillsResponse>

    /**
     * Takes the same date-range and paging parameters as bills, but for the member's point
     * records.
     */
    @GET("member/{id}/point-records")
    suspend fun pointRecords(
        @Path("id") id: Int,
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ObjectResult<MemberPointRecordsResponse>

    /**
     * Takes the same date-range and paging parameters as bills, but for the member's balance
     * records.
     */
    @GET("member/{id}/balance-records")
    suspend fun balanceRecords(
        @Path("id") id: Int,
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ObjectResult<MemberBalanceRecordsResponse>
}
