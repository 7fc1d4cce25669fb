/*
 * Wraps the shift API calls in cold flows that each emit exactly one Result per collection, making
 * a fresh network call every time. A server code of 0 means success and emits the reply data. Any
 * other code emits a failure whose message is the server msg and whose cause holds the numeric
 * code as text. Exceptions thrown by the call itself are not caught here and reach the collector.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.network.RetrofitManager
import cn.com.garmerio.psr_bar.network.api.ConfirmShiftRequest
import cn.com.garmerio.psr_bar.network.api.ShiftApi
import cn.com.garmerio.psr_bar.network.api.ShiftBillReply
import cn.com.garmerio.psr_bar.network.api.ShiftSummaryReply
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object ShiftRepo {

  private val mService: ShiftApi = RetrofitManager.getService(ShiftApi::class.java)

  fun getShiftSummary(): Flow<Result<ShiftSummaryReply>> = flow {
    val result = mService.getShiftSummary()
    if (result.code == 0) {
      emit(Result.success(result.data!!))
    } else {
      emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
    }
  }

  fun confirmShift(handoverCash: Double?, keepCash: Double?): Flow<Result<ShiftBillReply>> = flow {
    val request = ConfirmShiftRequest(handover_cash = handoverCash, keep_cash = keepCash)
    val result = mService.confirmShift(request)
    if (result.code == 0) {
      emit(Result.success(result.data!!))
    } else {
      emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
    }
  }

  /**
   * Pages by lastID and limit, which default to 0 and 20. Day and month are optional filters
   * passed straight through.
   */
  fun listShiftBills(day: String? = null,
                     month: String? = null,
                     lastID: Long = 0L,
                     limit: Int = 20): Flow<Result<List<ShiftBillReply>>> = flow {
    val result = mService.listShiftBills(day = day, month = month, lastID = lastID, limit = limit)
    if (result.code == 0) {
      // A zero code with no data yields an empty list rather than a failure.
      emit(Result.success(result.data?.shift_bills ?: emptyList()))
    } else {
      emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
    }
  }
}
