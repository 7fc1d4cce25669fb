/*
 * Runs the reservation screen by turning each incoming intent into a state update or a repository
 * call whose result is written back into the shared state. The screen has a paged list view, a
 * month calendar with a per-day list, and a create dialog whose form fields live in the same
 * state. Every repository call is a flow, and a failure becomes a toast or error side effect rather
 * than a thrown exception. After a create or a status change succeeds, the month summary is
 * fetched again, and so is the selected day's list if a day is selected.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.CreateReservationRequest
import cn.com.garmerio.psr_bar.network.repo.ReservationRepo
import cn.com.garmerio.psr_bar.network.repo.TableRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import java.util.Calendar

class ReservationViewModel : BaseViewModel<
        ReservationContract.State,
        ReservationContract.Intent,
        ReservationContract.SideEffect>() {

    override fun initialState() = ReservationContract.State.initial()

    /**
     * Helpers called inside a branch, such as load or loadTables, are intent blocks themselves, so
     * they read the state left by the reduce just before them.
     */
    override fun handleIntents(intent: ReservationContract.Intent) = when (intent) {
        is ReservationContract.Intent.LoadReservations -> load(reset = true)
        is ReservationContract.Intent.LoadMore -> load(reset = false)
        is ReservationContract.Intent.FilterByStatus -> intent {
            // The list and paging are cleared before the reload so rows from the old filter are
            // not shown while the new one loads. load(reset = true) then asks for page 1 with the
            // new statusFilter.
            reduce { state.copy(list = emptyList(), page = 1, hasMore = true, filterStatus = intent.status) }
            load(reset = true)
        }
        is ReservationContract.Intent.OnKeywordChange -> intent {
            // This only stores the text. Nothing is fetched until a Search intent, and the load it
            // starts reads this keyword.
            reduce { state.copy(keyword = intent.v) }
        }
        is ReservationContract.Intent.Search -> intent {
            reduce { state.copy(list = emptyList(), page = 1, hasMore = true) }
            load(reset = true)
        }
        is ReservationContract.Intent.OnReservationClick -> intent {
            reduce { state.copy(selectedReservation = intent.r) }
        }
        is ReservationContract.Intent.DismissDetail -> intent {
            reduce { state.copy(selectedReservation = null) }
        }
        is ReservationContract.Intent.UpdateStatus -> updateStatus(intent.id, intent.status)
        is ReservationContract.Intent.LoadMonthSummary -> loadMonthSummary()
        is ReservationContract.Intent.PrevMonth -> navigateMonth(-1)
        is ReservationContract.Intent.NextMonth -> navigateMonth(1)
        is ReservationContract.Intent.SelectDate -> selectDate(intent.date)
        is ReservationContract.Intent.DismissDayView -> intent {
            reduce { state.copy(selectedDate = "") }
        }
        is ReservationContract.Intent.SwitchToListView -> intent {
            reduce { state.copy(isMonthView = false) }
            // A fetch runs only when nothing is loaded yet, so pages already appended are kept
            // when switching between views.
            if (state.list.isEmpty()) load(true)
        }
        is ReservationContract.Intent.SwitchToMonthView -> intent {
            reduce { state.copy(isMonthView = true) }
            // The summary is fetched every time the month view is shown, so counts changed
            // elsewhere are picked up.
            loadMonthSummary()
        }
        is ReservationContract.Intent.ShowCreateDialog -> intent {
            // Prefill the time range when a day is selected in the calendar
            val initStart = if (state.selectedDate.isNotBlank()) "${state.selectedDate} 18:00" else ""
            // Both bounds use the selected day, which gives a two-hour default. With no day
            // selected both fields stay blank, and confirmCreate rejects the form until they are
            // filled.
            val initEnd = if (state.selectedDate.isNotBlank()) "${state.selectedDate} 20:00" else ""
            reduce {
                state.copy(
                    isCreateDialogShown = true,
                    formPhone = "", formName = "", formRemark = "",
                    formPeopleCount = "2", formTableId = 0L, formTableName = "",
                    formStartAt = initStart, formEndAt = initEnd,
                    memberKeyword = ""
                )
            }
            resetMemberFields(this)
            // Tables are fetched only while the cached list is empty, so later dialogs reuse it.
            if (state.tables.isEmpty()) loadTables()
        }
        is ReservationContract.Intent.ShowCreateDialogForTable -> intent {
            // This is the same prefill as ShowCreateDialog, except that the table comes from the
            // intent instead of 0.
            val initStart = if (state.selectedDate.isNotBlank()) "${state.selectedDate} 18:00" else ""
            val initEnd = if (state.selectedDate.isNotBlank()) "${state.selectedDate} 20:00" else ""
            reduce {
                state.copy(
                    isCreateDialogShown = true,
                    formPhone = "", formName = "", formRemark = "",
                    formPeopleCount = "2", formTableId = intent.table.table_id, formTableName = intent.table.table_name_zh,
                    formStartAt = initStart, formEndAt = initEnd,
                    memberKeyword = ""
                )
            }
            resetMemberFields(this)
            if (state.tables.isEmpty()) loadTables()
        }
        is ReservationContract.Intent.DismissCreateDialog -> intent {
            reduce { state.copy(isCreateDialogShown = false) }
        }
        is ReservationContract.Intent.ShowTableDetail -> intent {
            reduce { state.copy(tableDetailItem = intent.table) }
        }
        is ReservationContract.Intent.DismissTableDetail -> intent {
            reduce { state.copy(tableDetailItem = null) }
        }
        is ReservationContract.Intent.OnFormNameChange -> intent {
            reduce { state.copy(formName = intent.v) }
        }
        is ReservationContract.Intent.OnFormPhoneChange -> intent {
            reduce { state.copy(formPhone = intent.v) }
        }
        is ReservationContract.Intent.OnFormPeopleCountChange -> intent {
            reduce { state.copy(formPeopleCount = intent.v) }
        }
        is ReservationContract.Intent.OnFormTableIdChange -> intent {
            reduce { state.copy(formTableId = intent.id, formTableName = intent.name) }
        }
        is ReservationContract.Intent.OnFormStartAtChange -> intent {
            reduce { state.copy(formStartAt = intent.v) }
        }
        is ReservationContract.Intent.OnFormEndAtChange -> intent {
            reduce { state.copy(formEndAt = intent.v) }
        }
        is ReservationContract.Intent.OnFormRemarkChange -> intent {
            reduce { state.copy(formRemark = intent.v) }
        }
        is ReservationContract.Intent.OnMemberKeywordChange -> intent {
            reduce { state.copy(memberKeyword = intent.v) }
        }
        is ReservationContract.Intent.SearchMember -> searchMember()
        is ReservationContract.Intent.ClearMember -> intent {
            // With the member cleared, confirmCreate sends memberId 0.
            reduce { state.copy(searchedMember = null, memberKeyword = "") }
        }
        is ReservationContract.Intent.ConfirmCreate -> confirmCreate()
    }

    /**
     * Fetches one page with the current statusFilter and keyword, and either replaces the list or
     * appends to it.
     */
    private fun load(reset: Boolean) = intent { ReservationViewModelLoad(reset)(this) }

    internal fun loadMonthSummary() = intent { ReservationViewModelLoadMonthSummary()(this) }

    /**
     * Moves the calendar by delta months, letting Calendar carry across year boundaries. For
     * example, year Y, month 1 with delta -1 gives year Y-1, month 12.
     */
    private fun navigateMonth(delta: Int) = intent {
        val cal = Calendar.getInstance()
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.YEAR, state.calYear)
        // calMonth is 1-based but Calendar.MONTH is 0-based, hence the -1 here and the +1 when
        // reading back.
        cal.set(Calendar.MONTH, state.calMonth - 1)
        cal.add(Calendar.MONTH, delta)
        reduce {
            // The old month's data and selection are cleared so stale day marks are not shown
            // while the new summary loads.
            state.copy(
                calYear = cal.get(Calendar.YEAR),
                calMonth = cal.get(Calendar.MONTH) + 1,
                monthSummary = emptyMap(),
                selectedDate = ""
            )
        }
        loadMonthSummary()
    }

    internal fun selectDate(date: String) = intent { selectDateIntent(date) }

    private fun loadTables() = intent {
        TableRepo.getTables()
            .map { it.getOrThrow() }
            .catch { e ->
                postSideEffect(ReservationContract.SideEffect.ShowToast(e.message.orEmpty(), ToastType.ERROR))
            }
            .collect { tables ->
                reduce { state.copy(tables = tables) }
            }
    }

    private fun searchMember() = intent { SearchMemberIntent()(this) }

    private fun confirmCreate() = intent {
        val s = state
        // Only name, phone and the two times are checked. The people count and table pass through
        // unchecked.
        if (s.formName.isBlank() || s.formPhone.isBlank() || s.formStartAt.isBlank() || s.formEndAt.isBlank()) {
            postSideEffect(ReservationContract.SideEffect.ShowToast("请填写完整信息", ToastType.ERROR))
            return@intent
        }

        // A people count that is not a number, such as an empty field, is sent as 1. No table
        // selected is sent as 0, and no searched member gives memberId 0.
        val request = CreateReservationRequest(
            customer_name = s.formName,
            customer_phone = s.formPhone,
            people_count = s.formPeopleCount.toIntOrNull() ?: 1,
            table_id = s.formTableId,
            member_id = s.searchedMember?.id?.toLong() ?: 0L,
            reserve_start_at = s.formStartAt,
            reserve_end_at = s.formEndAt,
            remark = s.formRemark
        )

        ReservationRepo.create(request)
            .onStart { confirmCreateStart() }
            .catch { e -> confirmCreateError(e) }
            .collect(ConfirmCreateCollector(this, this@ReservationViewModel))
    }

    private fun updateStatus(id: Long, status: String) = intent { updateStatusIntent(id, status, this@ReservationViewModel) }
}
