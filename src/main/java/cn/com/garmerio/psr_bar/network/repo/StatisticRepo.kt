/*
 * Wraps the statistics service calls in cold flows that each emit exactly one Result. The service
 * call runs only when a collector starts, and each new collection repeats it. A reply with code 0
 * becomes a success holding its data, and any other code becomes a failure. Exceptions thrown by
 * the service call itself are not caught here, so they reach the collector rather than arriving as
 * a failure. Every method follows this same pattern, so callers can handle all of them alike.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.DateRanking
import cn.com.garmerio.psr_bar.data.MoneyStatisticBill
import cn.com.garmerio.psr_bar.data.StaffStatistic
import cn.com.garmerio.psr_bar.data.StatisticsForDay
import cn.com.garmerio.psr_bar.network.RetrofitManager
import cn.com.garmerio.psr_bar.network.api.StatisticApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object StatisticRepo {
    /**
     * Built once, when the object is first used, and shared by every method below.
     */
    private val mService = RetrofitManager.getService(StatisticApi::class.java)

    fun getStatisticsDayBill(day: String) :Flow<Result<MoneyStatisticBill>>  = flow<Result<MoneyStatisticBill>> {
        val result = mService.getDayBill(day)
        if (result.code == 0) {
            // A code of 0 must come with data, because a null data here throws inside the flow
            // instead of emitting a failure.
            emit(Result.success(result.data!!))
        } else {
            // The server message becomes the exception message and the code is kept as the message
            // of the cause, so a code of 401 gives a cause whose message is "401".
            emit(Result.failure(Exception(result.msg,Exception(result.code.toString()))))
        }
    }

    /**
     * areaIds defaults to null and is passed to the service as it stands.
     */
    fun getStatisticsForDay(day: String, areaIds:String? = null) :Flow<Result<StatisticsForDay>>  = flow<Result<StatisticsForDay>> {
        val result = mService.getStatisticForDay(day,areaIds)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg,Exception(result.code.toString()))))
        }
    }

    fun getStatisticsMonthBill(month: String): Flow<Result<MoneyStatisticBill>> = flow<Result<MoneyStatisticBill>> {
        val result = mService.getMonthBill(month)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg,Exception(result.code.toString()))))
        }
    }

    fun getStatisticsDayRanking(day: String): Flow<Result<DateRanking>> = flow<Result<DateRanking>> {
        val result = mService.getDayRanking(day)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg,Exception(result.code.toString()))))
        }
    }

    /**
     * Uses the same success and failure rules as the day ranking above, keyed by month.
     */
    fun getStatisticsMonthRanking(month: String): Flow<Result<DateRanking>> = flow<Result<DateRanking>> {
        val result = mService.getMonthRanking(month)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg,Exception(result.code.toString()))))
        }
    }

    /**
     * Category rankings return the same DateRanking type as the plain rankings, so one consumer
     * can show either.
     */
    fun getStatisticsCategoryDayRanking(day: String): Flow<Result<DateRanking>> = flow<Result<DateRanking>> {
        val result = mService.getCategoryDayRanking(day)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg,Exception(result.code.toString()))))
        }
    }

    fun getStatisticsCategoryMonthRanking(month: String): Flow<Result<DateRanking>> = flow<Result<DateRanking>> {
        val result = mService.getCategoryMonthRanking(month)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg,Exception(result.code.toString()))))
        }
    }

    /**
     * mode, start and end go to the service unchanged and in this order.
     */
    fun getStaffStatistic(mode: String, start: String, end:String): Flow<Result<StaffStatistic>> = flow<Result<StaffStatistic>> {
        val result = mService.getStaffStatistic(mode, start, end)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg,Exception(result.code.toString()))))
        }
    }
}
