/*
 * Wraps each reservation endpoint call in a cold Flow that emits exactly one Result: success when
 * the response code is 0, otherwise a failure whose Exception carries the server message. One
 * shared service instance from RetrofitManager backs every method. Nothing is requested until a
 * flow is collected, and each collection sends a fresh request. Exceptions thrown by the service
 * call itself are not caught here, so they reach the collector instead of becoming a failed
 * Result.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.CreateReservationRequest
import cn.com.garmerio.psr_bar.data.DayTableStatusResponse
import cn.com.garmerio.psr_bar.data.MonthSummaryResponse
import cn.com.garmerio.psr_bar.data.Reservation
import cn.com.garmerio.psr_bar.data.ReservationListResponse
import cn.com.garmerio.psr_bar.data.ReservationStatusRequest
import cn.com.garmerio.psr_bar.data.UpdateReservationRequest
import cn.com.garmerio.psr_bar.network.RetrofitManager
import cn.com.garmerio.psr_bar.network.api.ReservationApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object ReservationRepo {
    /**
     * Built once, when the object is first accessed, and reused by every method below.
     */
    private val service = RetrofitManager.getService(ReservationApi::class.java)

    fun create(request: CreateReservationRequest): Flow<Result<Reservation>> = flow {
        val result = service.create(request)
        if (result.code == 0) {
            // A code of 0 with null data throws inside the flow here rather than emitting a
            // failure, unlike list, monthSummary and dayTableStatus, which fall back to an empty
            // response.
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg)))
        }
    }

    /**
     * Every filter is always forwarded, defaults included, so list() requests page 1 with 20 rows,
     * empty status, date and phone strings, and tableId 0.
     */
    fun list(
        page: Int = 1,
        pageSize: Int = 20,
        status: String = "",
        date: String = "",
        phone: String = "",
        tableId: Long = 0
    ): Flow<Result<ReservationListResponse>> = flow {
        val result = service.list(page, pageSize, status, date, phone, tableId)
        if (result.code == 0) {
            emit(Result.success(result.data ?: ReservationListResponse()))
        } else {
            emit(Result.failure(Exception(result.msg)))
        }
    }

    fun detail(id: Long): Flow<Result<Reservation>> = flow {
        val result = service.detail(id)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg)))
        }
    }

    /**
     * Any payload in a successful response is ignored and Unit is emitted.
     */
    fun update(id: Long, request: UpdateReservationRequest): Flow<Result<Unit>> = flow {
        val result = service.update(id, request)
        if (result.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(result.msg)))
        }
    }

    fun updateStatus(id: Long, status: String): Flow<Result<Unit>> = flow {
        // The bare status string is wrapped in a request body object before sending.
        val result = service.updateStatus(id, ReservationStatusRequest(status))
        if (result.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(result.msg)))
        }
    }

    fun delete(id: Long): Flow<Result<Unit>> = flow {
        val result = service.delete(id)
        if (result.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(result.msg)))
        }
    }

    /**
     * Year and month go to the service without a range check.
     */
    fun monthSummary(year: Int, month: Int): Flow<Result<MonthSummaryResponse>> = flow {
        val result = service.monthSummary(year, month)
        if (result.code == 0) {
            emit(Result.success(result.data ?: MonthSummaryResponse()))
        } else {
            emit(Result.failure(Exception(result.msg)))
        }
    }

    /**
     * The date string is forwarded without parsing or validation.
     */
    fun dayTableStatus(date: String): Flow<Result<DayTableStatusResponse>> = flow {
        val result = service.dayTableStatus(date)
        if (result.code == 0) {
            emit(Result.success(result.data ?: DayTableStatusResponse()))
        } else {
            emit(Result.failure(Exception(result.msg)))
        }
    }
}
