/*
 * Defines the contract for the reservation feature as three parts: the intents the UI sends, the
 * one-shot side effects it receives, and one immutable state it renders. The intents and state
 * fields fall into four groups: a paged, filterable reservation list; a month calendar; a day view
 * of tables; and a create-reservation form. The form keeps its inputs as raw strings. The chosen
 * table is held as an id and name pair that one intent sets together.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.Member
import cn.com.garmerio.psr_bar.data.Reservation
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.data.Table
import cn.com.garmerio.psr_bar.data.TableDayReservation
import java.util.Calendar

abstract class ReservationContract {
    /**
     * Intents are grouped by view. The list, calendar and create-form intents each drive their own
     * block of State fields. Form intents carry raw text, so any parsing of people count or times
     * is left to whoever handles them.
     */
    sealed class Intent : BaseContract.Intent {
        data object LoadReservations : Intent()
        data class FilterByStatus(val status: String) : Intent()
        data class OnKeywordChange(val v: String) : Intent()
        data object Search : Intent()
        data object LoadMore : Intent()
        data class OnReservationClick(val r: Reservation) : Intent()
        data object DismissDetail : Intent()
        data class UpdateStatus(val id: Long, val status: String) : Intent()
        // 月历
        data object LoadMonthSummary : Intent()
        data object PrevMonth : Intent()
        data object NextMonth : Intent()
        data class SelectDate(val date: String) : Intent()
        data object DismissDayView : Intent()
        data object SwitchToMonthView : Intent()
        data object SwitchToListView : Intent()
        // 新建
        data object ShowCreateDialog : Intent()
        data object DismissCreateDialog : Intent()
        data class ShowCreateDialogForTable(val table: TableDayReservation) : Intent()
        data class ShowTableDetail(val table: TableDayReservation) : Intent()
        data object DismissTableDetail : Intent()
        data class OnFormNameChange(val v: String) : Intent()
        data class OnFormPhoneChange(val v: String) : Intent()
        data class OnFormPeopleCountChange(val v: String) : Intent()
        /**
         * Carries both the id and the display name, so that formTableId and formTableName can
         * change in one event and cannot drift apart.
         */
        data class OnFormTableIdChange(val id: Long, val name: String) : Intent()
        data class OnFormStartAtChange(val v: String) : Intent()
        data class OnFormEndAtChange(val v: String) : Intent()
        data class OnFormRemarkChange(val v: String) : Intent()
        data class OnMemberKeywordChange(val v: String) : Intent()
        data object SearchMember : Intent()
        data object ClearMember : Intent()
        data object ConfirmCreate : Intent()
    }

    /**
     * Toasts and errors are side effects rather than State fields, so they are not part of the
     * rendered state.
     */
    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowToast(val msg: String, val type: ToastType) : SideEffect()
        data class ShowError(val error: Throwable) : SideEffect()
    }

    /**
     * Defaults define the first screen: page starts at 1 with hasMore true, isMonthView is true so
     * the calendar comes first, and formPeopleCount begins as "2".
     */
    data class State(
        val isLoading: Boolean = false,
        val list: List<Reservation> = emptyList(),
        val total: Long = 0,
        val page: Int = 1,
        val hasMore: Boolean = true,
        val filterStatus: String = "",
        val keyword: String = "",
        val selectedReservation: Reservation? = null,
        val isDetailShown: Boolean = false,
        // 月历视图
        val isMonthView: Boolean = true,
        val calYear: Int = currentYear(),
        val calMonth: Int = currentMonth(),
        val monthSummary: Map<String, Long> = emptyMap(),
        val isMonthLoading: Boolean = false,
        // 当日详情
        val selectedDate: String = "",
        val dayTables: List<TableDayReservation> = emptyList(),
        val areas: List<SimpleData> = emptyList(),
        val isDayLoading: Boolean = false,
        // 新建表单
        val isCreateDialogShown: Boolean = false,
        val tables: List<Table> = emptyList(),
        val tableDetailItem: TableDayReservation? = null,
        val formName: String = "",
        val formPhone: String = "",
        val formPeopleCount: String = "2",
        val formTableId: Long = 0,
        val formTableName: String = "",
        val formStartAt: String = "",
        val formEndAt: String = "",
        val formRemark: String = "",
        val memberKeyword: String = "",
        val searchedMember: Member? = null,
    ) : BaseContract.UiState {
        /**
         * Because calYear and calMonth default to currentYear() and currentMonth(), each call
         * takes the date at the time it runs, not a fixed value.
         */
        companion object { fun initial() = State() }
    }
}

// The calendar opens on the current year and 1-based month.
private fun currentYear(): Int = Calendar.getInstance().get(Calendar.YEAR)

private fun currentMonth(): Int = Calendar.getInstance().get(Calendar.MONTH) + 1
