/*
 * Drives the dine-in table screen: it loads areas and tables from the repositories and the fixed
 * status filters, keeps the full table list privately and publishes a filtered slice into state,
 * and routes table taps either to navigation or to one of two selection modes. Every intent
 * arrives through handleIntents, which hands it to a private method wrapped in intent; those
 * methods change the screen through reduce and emit one-off events through postSideEffect.
 * applyFilters changes nothing until both areas and status filters are non-empty. Batch mode
 * gathers free tables for a combined order passed on through DataHolder, while batch checkout mode
 * gathers tables for cash checkout and caches their bill totals by table id.
 */
package cn.com.garmerio.psr_bar.vm.main

import androidx.lifecycle.viewModelScope
import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.constants.TableStatus
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.data.Table
import cn.com.garmerio.psr_bar.network.repo.AreaRepo
import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import cn.com.garmerio.psr_bar.network.repo.TableRepo
import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.DataHolder
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.utils.TableStatusBus
import cn.com.garmerio.psr_bar.vm.main.DineContract.SideEffect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

class DineViewModel : BaseViewModel<DineContract.State, DineContract.Intent, DineContract.SideEffect>() {

    /**
     * Unfiltered result of the last successful table load; applyFilters derives state.tables from
     * it, so it must be set before applyFilters runs.
     */
    private var allTables = emptyList<Table>()
    /**
     * Staff id the areas were last loaded for; it starts null, so unless the current id is also
     * null the first loadAreas clears area and table state.
     */
    private var lastLoadedStaffId: Long? = null
    /**
     * Bill totals by table id fetched in batch checkout mode; cleared on entering the mode and
     * trimmed after a successful checkout, so reselecting a table reuses its total instead of
     * calling OrderRepo again.
     */
    internal val batchCheckoutAmountCache: MutableMap<Int, Double> = mutableMapOf()

    override fun initialState(): DineContract.State = DineContract.State.initial()


    /**
     * Maps each intent one-to-one onto a private handler; intents that carry an index or a table
     * pass it through unchanged.
     */
    override fun handleIntents(intent: DineContract.Intent): Job =
        when (intent) {
            is DineContract.Intent.LoadAreas -> loadAreas()
            is DineContract.Intent.LoadFilters -> loadFilters()
            is DineContract.Intent.LoadTables -> loadTables()
            is DineContract.Intent.LoadTablesStatus -> loadTablesStatus()
            is DineContract.Intent.ShowTables -> toggleTablesShowingStatus(true)
            is DineContract.Intent.HideTables -> toggleTablesShowingStatus(false)
            is DineContract.Intent.Refresh -> refresh()
            is DineContract.Intent.ToggleArea -> toggleArea(intent.areaIndex)
            is DineContract.Intent.ToggleFilter -> toggleFilter(intent.filterIndex)
            is DineContract.Intent.OnTableClick -> onTableClick(intent.table)
            is DineContract.Intent.EnterBatchMode -> enterBatchMode()
            is DineContract.Intent.ExitBatchMode -> exitBatchMode()
            is DineContract.Intent.ToggleBatchTable -> toggleBatchTable(intent.table)
            is DineContract.Intent.ConfirmBatchTables -> confirmBatchTables()
            is DineContract.Intent.EnterBatchCheckoutMode -> enterBatchCheckoutMode()
            is DineContract.Intent.ExitBatchCheckoutMode -> exitBatchCheckoutMode()
            is DineContract.Intent.ToggleBatchCheckoutTable -> toggleBatchCheckoutTable(intent.table)
            is DineContract.Intent.ConfirmBatchCheckout -> confirmBatchCheckout()
            is DineContract.Intent.DismissBatchCheckoutConfirm -> dismissBatchCheckoutConfirm()
            is DineContract.Intent.OnBatchCheckoutConfirmed -> onBatchCheckoutConfirmed()
            is DineContract.Intent.OnScreenResumed -> onScreenResumed()
        }

    /**
     * Bus signals are ignored while batch checkout mode is on; otherwise they go through
     * loadTablesStatus, which reloads only when DataHolder.tableIDsForUpdate holds ids.
     */
    init {
        viewModelScope.launch {
            TableStatusBus.tableStatusChanged.collect {
                if (container.stateFlow.value.isBatchCheckoutMode) return@collect
                loadTablesStatus()
            }
        }
    }

    /**
     * While a batch mode is active a tap toggles selection instead of navigating; batch mode is
     * checked first, so if both flags were set the tap goes to toggleBatchTable.
     */
    private fun onTableClick(table: Table) = intent {
        if (state.isBatchMode) {
            toggleBatchTable(table)
            return@intent
        }
        if (state.isBatchCheckoutMode) {
            toggleBatchCheckoutTable(table)
            return@intent
        }
        // The tapped table is stored in DataHolder first; the order-food screen reads it back
        // from there and loads the table's orders, whatever the table's status.
        DataHolder.table = table
        withContext(Dispatchers.Main) {
            DineViewModelOnTableClick()()
        }
    }

    /**
     * The queue is emptied before reloading, so a repeated bus signal or resume does not reload
     * again for the same ids; only the queued tables' statuses are fetched and set on the cached
     * list.
     */
    internal fun loadTablesStatus() = intent {
        val ids = DataHolder.tableIDsForUpdate
        if (ids.isEmpty()) return@intent
        DataHolder.tableIDsForUpdate = emptyList()
        TableRepo.getTableStatus(ids).collect { result ->
            result.onSuccess { statuses ->
                val statusById = ids.zip(statuses).toMap()
                allTables = allTables.map { t -> statusById[t.id]?.let { t.copy(status = it) } ?: t }
                applyFilters()
            }
            result.onFailure { e ->
                DataHolder.tableIDsForUpdate = (ids + DataHolder.tableIDsForUpdate).distinct()
                postSideEffect(SideEffect.ShowToast(e.message ?: "加载失败"))
            }
        }
    }

    /**
     * A failure clears the loading flag and toasts the exception message, or a fixed fallback text
     * when the message is null.
     */
    internal fun loadTables() = intent{
        TableRepo.getTables()
            .onStart {
                reduce { state.copy(isLoading = true) }
            }
            .catch { e ->
                reduce {
                    state.copy(isLoading = false)
                }
                postSideEffect(SideEffect.ShowToast(e.message ?: "加载失败"))
            }
            .collect { data ->
                data.onFailure { e ->
                    reduce { state.copy(isLoading = false) }
                    postSideEffect(SideEffect.ShowToast(e.message ?: "加载失败"))
                    return@collect
                }
                val resList = data.getOrNull().orEmpty()
                // A successful result without data becomes an empty list, which leaves the
                // visible list empty after filtering.
                allTables = resList
                reduce {
                    state.copy(
                        isLoading = false,
                    )
                }
                applyFilters()
            }
    }

    /**
     * Sets the fixed status filters of Table.STATUS_FILTERS and resets the selection to the first
     * filter, index 0.
     */
    private fun loadFilters() = intent {
        reduce { state.copy(statusFilters = Table.STATUS_FILTERS, activeFilterIndex = 0) }
    }

    /**
     * No network call happens here; applyFilters recomputes state.tables from the cached allTables
     * using the new index.
     */
    private fun toggleArea(areaIndex: Int) = intent {
        reduce { state.copy(activeAreaIndex = areaIndex) }
        applyFilters()
    }

    /**
     * Like toggleArea, this only re-filters the cached list with the new filter index.
     */
    private fun toggleFilter(filterIndex: Int) = intent {
        reduce { state.copy(activeFilterIndex = filterIndex) }
        applyFilters()
    }

    private fun toggleTablesShowingStatus(isShown: Boolean) = intent {
        reduce { state.copy(isTablesShown = isShown) }
    }

    /**
     * Area, table and index state is cleared only when the staff id differs from the one last
     * loaded; the areas are then fetched either way.
     */
    private fun loadAreas() = intent {
        val currentStaffId = LocalSettingUtils.getStaffInfo().id
        if (currentStaffId != lastLoadedStaffId) {
            reduce {
                state.copy(
                    areas = emptyList(),
                    activeAreaIndex = 0,
                    tables = emptyList()
                )
            }
            lastLoadedStaffId = currentStaffId
        }
        AreaRepo.getAreas()
            .onStart {
                reduce { state.copy(isLoading = true) }
            }
            .catch { e ->
                reduce {
                    state.copy(
                        isLoading = false
                    )
                }
                postSideEffect(SideEffect.ShowToast(e.message ?: "加载失败"))
            }
            // The staff's own areas narrow the list (LoadAreasCollector, StaffAreasCollector).
            .collect(LoadAreasCollector(this))
        // The tables may have come in first; they are filtered once the areas are there too.
        applyFilters()
    }

    /**
     * The active indices are read as they are, so they must lie within the areas and status filter
     * lists.
     */
    private fun applyFilters() = intent {
        if (state.areas.isEmpty() || state.statusFilters.isEmpty()) return@intent
        val activeAreaIndex = state.activeAreaIndex
        val activeFilterIndex = state.activeFilterIndex
        val selectedAreaId = state.areas[activeAreaIndex].id
        val selectedStatusId = state.statusFilters[activeFilterIndex].id
        // An id of 0 selects every area or status; a missing id matches nothing
        val areaFiltered = allTables.filter { table ->
            selectedAreaId == 0 || table.area_id == selectedAreaId
        }
        // Example: with area id 3 and status id 0, a table in area 3 of any status is kept and a
        // table in area 5 is dropped.
        val data = areaFiltered.filter { table ->
            selectedStatusId == 0 || table.status == selectedStatusId
        }

        reduce { state.copy(tables = data) }

    }

    /**
     * Sets isRefreshing, starts a full table reload and a queued-status reload, then clears the
     * flag.
     */
    private fun refresh() = intent {
        reduce{ state.copy(isRefreshing = true) }
        loadTables()
        loadTablesStatus()
        reduce {
            state.copy(
                isRefreshing = false
            )
        }
    }

    /**
     * Entering batch mode always discards any earlier selection.
     */
    private fun enterBatchMode() = intent {
        reduce { state.copy(isBatchMode = true, selectedBatchTables = emptyList()) }
    }

    private fun exitBatchMode() = intent {
        reduce { state.copy(isBatchMode = false, selectedBatchTables = emptyList()) }
    }

    /**
     * Only EMPTY tables can be picked; tapping a picked table removes it, and a refused table
     * raises a toast and leaves the state unchanged.
     */
    private fun toggleBatchTable(table: Table) = intent {
        if (table.status != TableStatus.EMPTY.value) return@intent
        val list = state.selectedBatchTables.toMutableList()
        val exists = list.any { it.id == table.id }
        if (exists) {
            list.removeAll { it.id == table.id }
        } else {
            // The first pick fixes the area: once a table in area 2 is chosen, a table in area
            // 3 is refused until the area 2 tables are removed.
            if (list.isEmpty() || list.first().area_id == table.area_id) {
                list.add(table)
            } else {
                postSideEffect(SideEffect.ShowToast("不同区域不能合并桌台"))
                return@intent
            }
        }
        reduce { state.copy(selectedBatchTables = list) }
    }

    /**
     * Needs at least two tables; the selection is copied to DataHolder.batchTables before the
     * local copy is cleared, and onScreenResumed later checks that holder.
     */
    private fun confirmBatchTables() = intent {
        if (state.selectedBatchTables.size < 2) return@intent
        DataHolder.batchTables = state.selectedBatchTables
        reduce { state.copy(isBatchMode = false, selectedBatchTables = emptyList()) }
        withContext(Dispatchers.Main) {
            MainNav.navigate(MainDestination.BatchOrder.route)
        }
    }

    /**
     * Clears the cached totals and any batch-order selection, so the two selection modes are never
     * on together.
     */
    private fun enterBatchCheckoutMode() = intent {
        batchCheckoutAmountCache.clear()
        reduce { state.copy(isBatchMode = false, selectedBatchTables = emptyList(), isBatchCheckoutMode = true, selectedBatchCheckoutTables = emptyList(), batchCheckoutAmounts = emptyMap()) }
    }

    /**
     * The cache and batchCheckoutAmounts are left as they are here; they are reset on the next
     * entry.
     */
    private fun exitBatchCheckoutMode() = intent {
        reduce { state.copy(isBatchCheckoutMode = false, selectedBatchTables = emptyList(), selectedBatchCheckoutTables = emptyList()) }
    }

    /**
     * Only DINING tables can be picked; ToggleBatchCheckoutTableIntent keeps the selection and
     * batchCheckoutAmounts in step and loads a table's total only when the cache has none.
     */
    private fun toggleBatchCheckoutTable(table: Table) = intent {
        ToggleBatchCheckoutTableIntent(table, this@DineViewModel)(this)
    }

    private fun confirmBatchCheckout() = intent {
        if (state.selectedBatchCheckoutTables.isEmpty()) return@intent
        reduce { state.copy(isBatchCheckoutConfirmShown = true) }
    }

    private fun dismissBatchCheckoutConfirm() = intent {
        reduce { state.copy(isBatchCheckoutConfirmShown = false) }
    }

    /**
     * Tables without an id are dropped from the request.
     */
    private fun onBatchCheckoutConfirmed() = intent {
        reduce { state.copy(isBatchCheckoutConfirmShown = false, isLoading = true) }
        val tableIDs = state.selectedBatchCheckoutTables.mapNotNull { it.id }
        OrderRepo.batchCheckoutWithCash(tableIDs)
            .onStart {
                reduce { state.copy(isLoading = true) }
            }
            .catch { e ->
                reduce {
                    // On failure the mode is left and the totals in state are cleared, while the
                    // selection and the cache in this class stay until the mode is entered again.
                    state.copy(isLoading = false, isBatchCheckoutMode = false, batchCheckoutAmounts = emptyMap())
                }
                postSideEffect(SideEffect.ShowToast(e.message ?: "批量结账失败"))
            }
            // A success leaves the mode, marks and reloads the tables and prints the receipts; a
            // failed result shows its error (BatchCheckoutCollector).
            .collect(BatchCheckoutCollector(this, tableIDs, this@DineViewModel))
    }

    /**
     * Batch mode is dropped if it is still on but DataHolder.batchTables is empty; queued status
     * updates are applied either way.
     */
    private fun onScreenResumed() = intent {
        if (state.isBatchMode && DataHolder.batchTables.isEmpty()) {
            reduce { state.copy(isBatchMode = false, selectedBatchTables = emptyList()) }
        }
        loadTablesStatus()
    }

    /**
     * Prints a receipt for each order id in turn, then one summary receipt; each bitmap goes out
     * as a PrintBitmap side effect and a failed order as ShowError.
     */
    internal fun printBatchReceipts(orderIds: List<Int>) = intent {
        DineViewModelPrintBatchReceipts(orderIds)(this)
    }

}
