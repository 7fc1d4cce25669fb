/*
 * Wraps each member endpoint of MemberApi in a cold Flow that emits exactly one Result. Every
 * method calls the service inside flow, treats a response code of 0 as success and turns any other
 * code into a failure carrying the server's msg. Nothing runs until the flow is collected, and
 * each collection repeats the request. Exceptions thrown by the service call itself are not caught
 * or turned into a Result, so they reach the collector. The object keeps no state besides the
 * shared service instance.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.AdjustPointsRequest
import cn.com.garmerio.psr_bar.data.CreateMemberRequest
import cn.com.garmerio.psr_bar.data.Member
import cn.com.garmerio.psr_bar.data.MemberBalanceRecordsResponse
import cn.com.garmerio.psr_bar.data.MemberBillsResponse
import cn.com.garmerio.psr_bar.data.MemberListResponse
import cn.com.garmerio.psr_bar.data.MemberPointRecordsResponse
import cn.com.garmerio.psr_bar.data.RechargeMemberRequest
import cn.com.garmerio.psr_bar.data.SetMemberPayPasswordRequest
import cn.com.garmerio.psr_bar.network.RetrofitManager
import cn.com.garmerio.psr_bar.network.api.MemberApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object MemberRepo {
    /**
     * Created once, when the object is first used, and shared by every method below.
     */
    private val mService: MemberApi = RetrofitManager.getService(MemberApi::class.java)

    /**
     * Returns at most one member, wrapped in a list. The keyword is trimmed first, so "  138 " is
     * sent as "138".
     */
    fun search(keyword: String): Flow<Result<List<Member>>> = flow {
        val response = mService.search(keyword.trim())
        if (response.code == 0) {
            // A member without a positive id counts as not found
            val member = response.data?.takeIf { it.id > 0 }
            if (member != null) {
                emit(Result.success(listOf(member)))
            } else {
                emit(Result.failure(Exception("没有此会员信息")))
            }
        } else {
            // A non-zero code gets the same fixed not-found message as a missing member, not the
            // server's msg, so callers cannot tell the two cases apart.
            emit(Result.failure(Exception("没有此会员信息")))
        }
    }

    fun list(
        keyword: String = "",
        page: Int = 1,
        pageSize: Int = 20
    ): Flow<Result<MemberListResponse>> = flow {
        // With the defaults, this asks for page 1 with 20 entries and an empty keyword after
        // trimming.
        val response = mService.list(keyword.trim(), page, pageSize)
        if (response.code == 0) {
            // A successful response with no data becomes an empty MemberListResponse instead of a
            // failure.
            emit(Result.success(response.data ?: MemberListResponse()))
        } else {
            emit(Result.failure(Exception(response.msg)))
        }
    }

    fun create(request: CreateMemberRequest): Flow<Result<Member>> = flow {
        val response = mService.create(request)
        if (response.code == 0) {
            emit(Result.success(response.data!!))
        } else {
            emit(Result.failure(Exception(response.msg)))
        }
    }

    /**
     * Sends amount and giftAmount as separate fields of one request body. adminPassword is sent as
     * an empty string when the caller gives none.
     */
    fun recharge(
        memberId: Int,
        amount: Double,
        giftAmount: Double,
        adminPassword: String = ""
    ): Flow<Result<Member>> = flow {
        val response = mService.recharge(
            memberId,
            RechargeMemberRequest(
                amount = amount,
                gift_amount = giftAmount,
                admin_password = adminPassword
            )
        )
        if (response.code == 0) {
            emit(Result.success(response.data!!))
        } else {
            emit(Result.failure(Exception(response.msg)))
        }
    }

    /**
     * On success, emits the member object the server returns after the change.
     */
    fun setPayPassword(memberId: Int, password: String): Flow<Result<Member>> = flow {
        val response = mService.setPayPassword(
            memberId,
            SetMemberPayPasswordRequest(password)
        )
        if (response.code == 0) {
            emit(Result.success(response.data!!))
        } else {
            emit(Result.failure(Exception(response.msg)))
        }
    }

    /**
     * Sends only the member id in the call, with no request body.
     */
    fun clearPayPassword(memberId: Int): Flow<Result<Member>> = flow {
        val response = mService.clearPayPassword(memberId)
        if (response.code == 0) {
            emit(Result.success(response.data!!))
        } else {
            emit(Result.failure(Exception(response.msg)))
        }
    }

    /**
     * points is passed through unchanged, so the caller's value decides the sign of the
     * adjustment.
     */
    fun adjustPoints(
        memberId: Int,
        points: Int,
        remark: String = ""
    ): Flow<Result<Member>> = flow {
        val response = mService.adjustPoints(
            memberId,
            AdjustPointsRequest(points = points, remark = remark)
        )
        if (response.code == 0) {
            emit(Result.success(response.data!!))
        } else {
            emit(Result.failure(Exception(response.msg)))
        }
    }

    /**
     * On success, the response data is ignored and only Unit is emitted.
     */
    fun delete(memberId: Int): Flow<Result<Unit>> = flow {
        val response = mService.delete(memberId)
        if (response.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(response.msg)))
        }
    }

    /**
     * The date strings are passed through without parsing or checks. page defaults to 1.
     */
    fun balanceRecords(
        memberId: Int,
        startDate: String,
        endDate: String,
        page: Int = 1
    ): Flow<Result<MemberBalanceRecordsResponse>> = flow {
        val response = mService.balanceRecords(memberId, startDate, endDate, page)
        if (response.code == 0) {
            // As in list, missing data on success becomes an empty response object.
            emit(Result.success(response.data ?: MemberBalanceRecordsResponse()))
        } else {
            emit(Result.failure(Exception(response.msg)))
        }
    }

    fun pointRecords(
        memberId: Int,
        startDate: String,
        endDate: String,
        page: Int = 1
    ): Flow<Result<MemberPointRecordsResponse>> = flow {
        val response = mService.pointRecords(memberId, startDate, endDate, page)
        if (response.code == 0) {
            emit(Result.success(response.data ?: MemberPointRecordsResponse()))
        } else {
            emit(Result.failure(Exception(response.msg)))
        }
    }

    /**
     * Follows the same pattern as balanceRecords and pointRecords, including the empty-object
     * fallback when data is missing.
     */
    fun bills(
        memberId: Int,
        startDate: String,
        endDate: String,
        page: Int = 1
    ): Flow<Result<MemberBillsResponse>> = flow {
        val response = mService.bills(memberId, startDate, endDate, page)
        if (response.code == 0) {
            emit(Result.success(response.data ?: MemberBillsResponse()))
        } else {
            emit(Result.failure(Exception(response.msg)))
        }
    }
}
