/*
 * Drives the sales-ranking screen. Ranking panel callbacks become Intents, and handleIntents
 * routes each Intent to an intent block. That block either changes the sort fields of State or
 * loads day or month ranking data from StatisticRepo. During a load, the Flow's start, any thrown
 * error and each Result item reduce State, and errors are also posted as ShowError side effects.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.network.repo.StatisticRepo
import cn.com.garmerio.psr_bar.ui.components.RankingPanelAction
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import java.util.Date

/**
 * 销售排行页面的 ViewModel。
 * 采用 MVI（Model-View-Intent）架构模式，管理销售排行页面的状态、意图和副作用。
 *
 * 特性：
 * - 支持按金额或数量排序
 * - 支持按日期范围筛选（日/月）
 * - 自动处理加载状态和错误状态
 * - 使用 Flow 进行响应式数据流处理
 */
class SalesRankingViewModel : BaseViewModel<SalesRankingContract.State, SalesRankingContract.Intent, SalesRankingContract.SideEffect>(),
    RankingPanelAction {

    private var currentSortByAmount = true // true=按金额，false=按数量
    /**
     * Both sort keys share one direction flag, so every press flips it. Starting from false,
     * tapping amount gives ascending, then tapping quantity gives descending even though the key
     * changed.
     */
    private var currentSortAsc = false     // true=升序，false=降序

    init {
        // 默认加载前一天的日排行
        val dayRange = TimeUtils.date2String(
            Date(TimeUtils.getNowMills() - 3600 * 1000 * 24), "yyyy-MM-dd")
        // Called directly rather than through setIntent, so this first load does not pass through
        // handleIntents.
        dateRanking(dayRange, true)
    }

    /**
     * 创建初始状态。
     *
     * @return 初始状态对象，包含默认的空状态
     */
    override fun initialState(): SalesRankingContract.State {
        return SalesRankingContract.State.initial()
    }

    override fun onSortByAmount() {
        currentSortByAmount = true
        currentSortAsc = !currentSortAsc  // 切换排序方向
        setIntent(SalesRankingContract.Intent.SortByAmount(currentSortAsc))
    }

    override fun onSortByQuantity() {
        currentSortByAmount = false
        currentSortAsc = !currentSortAsc  // 切换排序方向
        setIntent(SalesRankingContract.Intent.SortByQuantity(currentSortAsc))
    }

    override fun onDateRangeSelected(date: String, isDay: Boolean) {
        setIntent(SalesRankingContract.Intent.DateRanking(date, isDay))
    }

    /**
     * 处理用户意图。
     * 根据不同的意图执行相应的数据获取和状态更新操作。
     *
     * @param intent 用户意图
     */
    override fun handleIntents(intent: SalesRankingContract.Intent): Job {
        // Because this when is an expression returning Job, it must cover every Intent variant, so
        // a new variant needs a branch here.
        return when (intent) {
            is SalesRankingContract.Intent.SortByAmount -> sortByAmount(intent.isAsc)
            is SalesRankingContract.Intent.SortByQuantity -> sortByQuantity(intent.isAsc)
            is SalesRankingContract.Intent.DateRanking -> dateRanking(intent.date, intent.isDay)
        }
    }

    /**
     * 处理按金额排序。
     *
     * @param isAsc 是否升序排列
     */
    private fun sortByAmount(isAsc: Boolean) = intent {
        // Only the sort key and direction change. dayRanking and monthRanking are kept as they
        // are, and nothing is fetched.
        reduce {
            state.copy(
                currentSortByAmount = true,
                currentSortAsc = isAsc
            )
        }
    }

    /**
     * 处理按数量排序。
     *
     * @param isAsc 是否升序排列
     */
    private fun sortByQuantity(isAsc: Boolean) = intent {
        reduce {
            state.copy(
                currentSortByAmount = false,
                currentSortAsc = isAsc
            )
        }
    }

    /**
     * 处理日期范围变更。
     * 根据传入的日期和标识位，获取对应的每日或每月销售排行数据。
     *
     * @param date 日期字符串，格式取决于 [isDay] 标志
     * @param isDay 是否按日统计
     */
    private fun dateRanking(date: String, isDay: Boolean) = intent {
        // Both branches run the same pipeline and differ only in the repository call and in which
        // field success fills, so a change to one usually belongs in the other.
        if (isDay) {
            LogUtils.d("dateRanking: $date, isDay: $isDay")
            StatisticRepo.getStatisticsDayRanking(day = date)
                .onStart {
                    // Runs before the request emits anything, marking a refresh and recording
                    // which mode is shown. isDay is written only here and in catch.
                    reduce {
                        state.copy(
                            isLoading = true,
                            isDay = isDay
                        )
                    }
                }
                .catch { e ->
                    reduce {
                        // An exception thrown by the flow ends the refresh but leaves isError
                        // unchanged, unlike the Result failure path below.
                        state.copy(
                            isLoading = false,
                            isDay = isDay
                        )
                    }
                    postSideEffect(SalesRankingContract.SideEffect.ShowError(e))
                }
                .collect { result ->
                    result.onSuccess { data ->
                        reduce {
                            // Success clears the flag and replaces only the day data, so
                            // monthRanking from an earlier month load stays in State.
                            state.copy(
                                isLoading = false,
                                isError = false,
                                dayRanking = data
                            )
                        }
                    }.onFailure {
                        // A failure Result arrives as a normal item rather than an exception. It
                        // ends the refresh, sets isError to true and posts the same ShowError
                        // effect.
                        reduce {
                            state.copy(isLoading = false, isError = true)
                        }
                        postSideEffect(SalesRankingContract.SideEffect.ShowError(it))
                    }
                }
        } else {
            LogUtils.d("dateRanking: $date, isDay: $isDay")
            StatisticRepo.getStatisticsMonthRanking(month = date)
                .onStart {
                    reduce {
                        state.copy(
                            isLoading = true,
                            isDay = isDay
                        )
                    }
                }
                .catch { e ->
                    reduce {
                        state.copy(
                            isLoading = false,
                            isDay = isDay
                        )
                    }
                    postSideEffect(SalesRankingContract.SideEffect.ShowError(e))
                }
                .collect { result ->
                    result.onSuccess { data ->
                        reduce {
                            state.copy(
                                isLoading = false,
                                isError = false,
                                monthRanking = data,
                            )
                        }
                    }.onFailure {
                        reduce {
                            state.copy(isLoading = false, isError = true)
                        }
                        postSideEffect(SalesRankingContract.SideEffect.ShowError(it))
                    }
                }
        }
    }
}
