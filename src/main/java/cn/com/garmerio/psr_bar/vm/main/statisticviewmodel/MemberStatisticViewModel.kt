/*
 * Builds a member statistics summary for one day or one month and stores it in view state. Each
 * intent goes to a single loader, which collects the member list. On success it fetches the bill
 * concurrently, plus the day summary for daily requests only. It then derives totals from the
 * member list and writes one state update. Loading and error flags change together: both are set
 * when the list starts, cleared on success, and on failure a ShowError side effect follows the
 * error state.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.data.Member
import cn.com.garmerio.psr_bar.network.repo.MemberRepo
import cn.com.garmerio.psr_bar.network.repo.StatisticRepo
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onStart

class MemberStatisticViewModel : BaseViewModel<MemberStatisticContract.State, MemberStatisticContract.Intent, MemberStatisticContract.SideEffect>() {

    override fun initialState(): MemberStatisticContract.State = MemberStatisticContract.State.initial()

    /**
     * The Boolean passed here picks which bill call runs, whether the day summary is fetched, and
     * how many characters of the date the creation check compares.
     */
    override fun handleIntents(intent: MemberStatisticContract.Intent): Job = when (intent) {
        is MemberStatisticContract.Intent.LoadMemberStatisticForDay -> loadMemberStatistic(intent.day, true)
        is MemberStatisticContract.Intent.LoadMemberStatisticForMonth -> loadMemberStatistic(intent.month, false)
    }

    private fun loadMemberStatistic(date: String, isDay: Boolean) = intent {
        // Only up to 1000 members are requested, so totalMembers comes from response.total while
        // the balance sum and new-member count cover only the members returned.
        MemberRepo.list(pageSize = 1000)
            .onStart { reduce { state.copy(isLoading = true, isError = false) } }
            .catch { throwable ->
                reduce { state.copy(isLoading = false, isError = true) }
                postSideEffect(MemberStatisticContract.SideEffect.ShowError(throwable))
            }.collect { memberListResult ->
                memberListResult
                    .onSuccess { response ->
                        supervisorScope {
                            val billDeferred = async {
                                if (!isDay) StatisticRepo.getStatisticsMonthBill(date).first()
                                else StatisticRepo.getStatisticsDayBill(date).first()
                            }
                            // For monthly requests this child returns null without any call, so
                            // recharge and gift amounts fall back to 0.0.
                            val summaryDeferred = async {
                                if (isDay) StatisticRepo.getStatisticsForDay(date).first()
                                else null
                            }

                            // getOrNull turns a failed Result into null, leaving inBalance at 0.0
                            // instead of failing the whole summary.
                            val bill = billDeferred.await().getOrNull()
                            val summary = summaryDeferred.await()?.getOrNull()
                            val totalBalance = response.members.sumOf { it.balance }
                            // Counts members whose creation prefix equals the request: ten
                            // characters for a day, seven for a month.
                            val monthlyNewMembers = response.members.count { member -> member.createdDateMatches(date, isDay) }

                            reduce {
                                state.copy(
                                    isLoading = false,
                                    isError = false,
                                    summary = MemberStatisticContract.MemberStatisticSummary(
                                        totalMembers = response.total,
                                        newMembers = monthlyNewMembers,
                                        totalBalance = totalBalance,
                                        memberBalanceConsumeAmount = bill?.in_member_balance ?: 0.0,
                                        rechargeAmount = if (isDay && summary != null) summary.recharge_amount else 0.0,
                                        giftAmount = if (isDay && summary != null) summary.gift_amount else 0.0,
                                        selectedDate = date,
                                        isDay = isDay
                                    )
                                )
                            }
                        }
                    }
                    .onFailure { throwable ->
                        reduce { state.copy(isLoading = false, isError = true) }
                        postSideEffect(MemberStatisticContract.SideEffect.ShowError(throwable))
                    }
            }
    }

    // Uses the first non-blank creation timestamp; compares the whole day, or only year-month for monthly stats.
    private fun cn.com.garmerio.psr_bar.data.Member.createdDateMatches(date: String, isDay: Boolean): Boolean {
        // Falls back through the three timestamp fields in order and keeps at most the first ten
        // characters of whichever is non-blank.
        val createdDate = created_at.ifBlank { create_time }.ifBlank { createdAt }.take(10)
        // When all three fields are blank the member is never counted as new.
        if (createdDate.isBlank()) return false
        val expected = if (isDay) date else date.take(7)
        return createdDate.take(if (isDay) 10 else 7).lowercase(Locale.getDefault()) == expected.lowercase(Locale.getDefault())
    }
}
