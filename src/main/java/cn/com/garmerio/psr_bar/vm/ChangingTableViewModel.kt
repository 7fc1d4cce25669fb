/*
 * Runs the table-changing screen as an intent, state and side-effect loop: handleIntents sends
 * each intent to one private handler, handlers replace the immutable state through reduce, and
 * problems are reported as toast side effects. Loading runs as a chain. Areas load first and get
 * an all-areas entry added at the front, then the fixed status filters are set, then the tables
 * are fetched into allTables. applyFilters builds filteredTables from allTables and the active
 * area and status indices. It runs again whenever either index or the table list changes.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.data.Table
import cn.com.garmerio.psr_bar.network.repo.AreaRepo
import cn.com.garmerio.psr_bar.network.repo.TableRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

/**
 * 更换餐桌的 VM.
 */
class ChangingTableViewModel : BaseViewModel <
    ChangingTableContract.State,
    ChangingTableContract.Intent,
    ChangingTableContract.SideEffect
> () {

    // Compared with the selected table's id in onConfirm; when they match, an order must also be
    // chosen before confirming.
    internal var originalTableId: Int? = null
    // The full unfiltered result of the last successful table load, kept outside state so that
    // switching area or status filters again without refetching.
    internal var allTables: List<Table> = emptyList()

    override fun initialState() = ChangingTableContract.State.initial()

    // Each intent goes to one handler; ShowTables and HideTables share one handler and differ only
    // in the flag they pass.
    override fun handleIntents(
        intent: ChangingTableContract.Intent
    ) = when (intent) {
        is ChangingTableContract.Intent.LoadAreas -> loadAreas()
        is ChangingTableContract.Intent.LoadFilters -> loadFilters()
        is ChangingTableContract.Intent.LoadTables -> loadTables()
        is ChangingTableContract.Intent.ShowTables -> toggleTablesShowingStatus(true)
        is ChangingTableContract.Intent.HideTables -> toggleTablesShowingStatus(false)
        is ChangingTableContract.Intent.ToggleArea -> toggleArea(intent.areaIndex)
        is ChangingTableContract.Intent.ToggleFilter -> toggleFilter(intent.filterIndex)
        is ChangingTableContract.Intent.OnTableClick -> onTableClick(intent.tableIndex)
        is ChangingTableContract.Intent.OnDismiss -> onDismiss()
        is ChangingTableContract.Intent.OnConfirm -> onConfirm()
        is ChangingTableContract.Intent.LoadFood -> loadFood(intent.orderDetail)
        is ChangingTableContract.Intent.ToggleOrder -> toggleOrder(intent.index)
    }

    /**
     * 加载订单信息.
     */
    internal fun loadOrders() = intent action@ {
        this.loadOrders()
    }

    private fun toggleOrder(index: Int) = intent action@ {
        this.toggleOrder(index)
    }

    /**
     * 加载订单中的餐品信息.
     * @param orderDetail 订单.
     */
    private fun loadFood(orderDetail: OrderDetail) = intent action@ {
        loadFoodBody(this, orderDetail)
    }

    /**
     * 校验已选餐桌和订单后发出确认事件.
     */
    private fun onConfirm() = intent action@ {
        // -1 means no table is selected; applyFilters resets it to -1 after every refilter, so a
        // table must be picked again after changing area or status.
        if (state.activeTableIndex == -1) {
            val toast = ChangingTableContract.SideEffect.ShowToast(
                msg = "请选择餐桌",
                type = ToastType.WARNING
            )
            postSideEffect(toast)
            return@action
        }

        // Choosing the table the order already sits on requires an order index as well; for any
        // other table, confirmation needs only the table.
        if (state.table.id == originalTableId) {
            if (state.activeOrderIndex == -1) {
                val toast = ChangingTableContract.SideEffect.ShowToast(
                    msg = "请选择要并入的订单",
                    type = ToastType.WARNING
                )
                postSideEffect(toast)
                return@action
            }
        }

        // Reached only when both checks pass; no state changes here, only the side effect is
        // posted.
        val confirm = ChangingTableContract.SideEffect.OnConfirm
        postSideEffect(confirm)
    }

    private fun onDismiss() = intent action@ {
        this.onDismiss()
    }

    /**
     * 点击餐桌.
     * @param tableIndex 餐桌索引.
     */
    private fun onTableClick(tableIndex: Int) = intent action@ {
        this.onTableClick(tableIndex, this@ChangingTableViewModel)
    }

    private fun loadTables() = intent action@ {
        // onStart raises the loading flag before the request. catch handles exceptions thrown by
        // the flow, while onFailure below handles a failed Result emitted as a value; both paths
        // clear the flag and toast the message.
        val flow = TableRepo.getTables().onStart {
            reduce {
                state.copy(
                    isLoading = true
                )
            }
        }.catch { e ->
            reduce {
                state.copy(
                    isLoading = false
                )
            }
            val toast = ChangingTableContract.SideEffect.ShowToast(
                msg = e.message ?: "加载索引失败",
                type = ToastType.ERROR
            )
            postSideEffect(toast)
        }

        // The loading flag is cleared on every emission before the result is inspected, so it ends
        // false on both success and failure.
        flow.collect { result ->
            reduce {
                state.copy(
                    isLoading = false
                )
            }

            result.onSuccess { list ->
                allTables = list
                // allTables is assigned first so applyFilters works on the new list; the tables
                // panel is then opened.
                applyFilters()
                reduce {
                    state.copy(
                        isTablesShown = true
                    )
                }
            }
            result.onFailure { e ->
                val toast = ChangingTableContract.SideEffect.ShowToast(
                    msg = e.message ?: "加载索引失败",
                    type = ToastType.ERROR
                )
                postSideEffect(toast)
            }
        }
    }

    private fun loadFilters() = intent action@ {
        reduce {
            // The status filters are set before loadTables so that applyFilters, run after the
            // tables arrive, has a list to index into.
            state.copy(
                statusFilters = Table.STATUS_FILTERS
            )
        }
        loadTables()
    }

    private fun toggleArea(areaIndex: Int) = intent action@ {
        // Any area change refilters from allTables and clears the table selection.
        reduce {
            state.copy(
                activeAreaIndex = areaIndex
            )
        }
        applyFilters()
    }

    private fun toggleFilter(filterIndex: Int) = intent action@ {
        // Same as an area change, but for the status filter index.
        reduce {
            state.copy(
                activeFilterIndex = filterIndex
            )
        }
        applyFilters()
    }

    private fun toggleTablesShowingStatus(
        isShown: Boolean
    ) = intent action@ {
        reduce {
            state.copy(
                isTablesShown = isShown
            )
        }
    }

    private fun loadAreas() = intent action@ {
        // Starts the load chain; on success it calls loadFilters, which in turn loads tables.
        val flow = AreaRepo.getAreas().onStart {
            reduce {
                state.copy(
                    isLoading = true
                )
            }
        }.catch { e ->
            reduce {
                state.copy(
                    isLoading = false
                )
            }
            val msg = ChangingTableContract.SideEffect.ShowToast(
                msg = e.message ?: "加载区域信息失败",
                type = ToastType.ERROR
            )
            postSideEffect(msg)
        }

        flow.collect { result ->
            reduce {
                state.copy(
                    isLoading = false
                )
            }
            result.onSuccess { data ->
                val areas = buildList {
                    // Id 0 at index 0 stands for no area restriction, which applyFilters treats as
                    // matching all tables.
                    add(SimpleData(id = 0, name_zh = "全部区域", name_ug = "بارلىق"))
                    addAll(data)
                }
                reduce {
                    state.copy(
                        areas = areas
                    )
                }
                loadFilters()
            }
            result.onFailure { e ->
                val msg = ChangingTableContract.SideEffect.ShowToast(
                    msg = e.message ?: "加载区域信息失败",
                    type = ToastType.ERROR
                )
                postSideEffect(msg)
            }
        }
    }

    /**
     * 根据选中的区域和状态筛选餐桌.
     */
    internal fun applyFilters() = intent action@ {
        // Until both areas and status filters are loaded there is nothing to index, so filtering
        // is skipped and filteredTables keeps its last value.
        if (state.areas.isEmpty() || state.statusFilters.isEmpty()) {
            return@action
        }
        // activeAreaIndex and activeFilterIndex must be valid indices into these lists.
        val currentAreaId = state.areas[state.activeAreaIndex].id
        val currentStatus = state.statusFilters[state.activeFilterIndex]

        // id 为 0 表示不按该条件筛选
        val filteredByArea = allTables.filter { table ->
            if (currentAreaId == null || currentAreaId != 0) {
                // A non-zero or null area id keeps only tables with an equal area_id. With areas
                // [全部区域 (0), area 3] and index 1, only tables with area_id 3 remain; with index 0,
                // all tables pass.
                table.area_id == currentAreaId
            } else {
                true
            }
        }

        val filteredByStatus = filteredByArea.filter { table ->
            if (currentStatus.id == null || currentStatus.id != 0) {
                // Same rule for status: id 0 keeps every table, and any other id, or null, must
                // equal table.status.
                table.status == currentStatus.id
            } else {
                true
            }
        }

        reduce {
            state.copy(
                tables = filteredByStatus
            )
        }

        // The old selected index could now point at a different table in the new list, so the
        // selection is cleared.
        reduce {
            state.copy(
                activeTableIndex = -1
            )
        }
    }
}
