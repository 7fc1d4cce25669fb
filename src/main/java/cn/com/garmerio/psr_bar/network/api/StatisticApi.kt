/*
 * Retrofit suspend calls for bill statistics, each wrapped in ObjectResult. Day and month variants
 * share response types: rankings decode to DateRanking and bills to MoneyStatisticBill. Callers
 * pick the endpoint by period and pass that period as a path segment string.
 */
package cn.com.garmerio.psr_bar.network.api

import cn.com.garmerio.psr_bar.data.DateRanking
import cn.com.garmerio.psr_bar.data.MoneyStatisticBill
import cn.com.garmerio.psr_bar.data.StaffStatistic
import cn.com.garmerio.psr_bar.data.StatisticsForDay
import cn.com.garmerio.psr_bar.network.data.ObjectResult
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface StatisticApi {
    /**
     * The day or month string is put into the path after URL encoding only; its format is not
     * checked here.
     */
    @GET("statistic_bill/day_category_ranking/{day}")
    suspend fun getCategoryDayRanking(@Path("day") day: String): ObjectResult<DateRanking>

    @GET("statistic_bill/month_category_ranking/{month}")
    suspend fun getCategoryMonthRanking(@Path("month") month: String): ObjectResult<DateRanking>

    @GET("statistic_bill/day/{day}")
    suspend fun getDayBill(@Path("day") day: String): ObjectResult<MoneyStatisticBill>

    @GET("statistic_bill/day_ranking/{day}")
    suspend fun getDayRanking(@Path("day") day: String): ObjectResult<DateRanking>

    @GET("statistic_bill/month/{month}")
    suspend fun getMonthBill(@Path("month") month: String): ObjectResult<MoneyStatisticBill>

    @GET("statistic_bill/month_ranking/{month}")
    suspend fun getMonthRanking(@Path("month") month: String): ObjectResult<DateRanking>

    /**
     * Unlike the bill calls, this one sends its period as the mode, start and end query
     * parameters.
     */
    @GET("staff_statistic")
    suspend fun getStaffStatistic(
        @Query("mode") mode: String,
        @Query("start") start: String,
        @Query("end") end: String,
    ): ObjectResult<StaffStatistic>

    /**
     * When areaIds is null, Retrofit leaves the area_ids parameter out of the query.
     */
    @GET("statistic_bill/today/{day}")
    suspend fun getStatisticForDay(
        @Path("day") day: String,
        @Query("area_ids") areaIds: String? = null
    ): ObjectResult<StatisticsForDay>

}
