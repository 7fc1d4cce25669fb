/*
 * Drives the order list screen: handleIntents routes each intent to a handler that changes the
 * shared State through reduce and, for filter changes, starts loadOrders again. Each request reads
 * its filters (date range, status index and search text) from the state through buildQueryColumns,
 * so handlers reduce the new filter before they start the reload. loadOrders starts paging again
 * at page 0, and loadMoreOrders appends the next page. Tapping a row loads its detail, and
 * reprintReceipt later reads the order id from that detail.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.data.ListRequest
import cn.com.garmerio.psr_bar.data.QueryColumn
import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import com.gprinter.utils.LogUtils
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

class OrderViewModel : BaseViewModel<OrderContract.State, OrderContract.Intent, OrderContract.SideEffect>() {

    override fun initialState() = OrderContract.State.initial()

    /**
     * This when is used as an expression and has no else branch, so it must cover every Intent
     * subtype.
     */
    override fun handleIntents(intent: OrderContract.Intent) = when (intent) {
        is OrderContract.Intent.LoadOrders -> loadOrders()
        is OrderContract.Intent.LoadMoreOrders -> loadMoreOrders()
        is OrderContract.Intent.ToggleStatus -> toggleStatus(intent.index)
        is OrderContract.Intent.SelectStartDate -> selectStartDate(intent.date)
        is OrderContract.Intent.SelectEndDate -> selectEndDate(intent.date)
        is OrderContract.Intent.QuickRange -> quickRange(intent.index)
        is OrderContract.Intent.Search -> search()
        is OrderContract.Intent.CancelSearch -> cancelSearch()
        is OrderContract.Intent.OnSearchTextChanged -> onSearchTextChanged(intent.newValue)
        is OrderContract.Intent.OnOrderItemClick -> onOrderItemClick(intent.index)
        is OrderContract.Intent.ReprintReceipt -> reprintReceipt()
    }

    private fun loadOrders() = intent {
        // A fresh query always asks for page 0 with ten rows, with filters taken from the state as
        // it is at this moment.
        val req = ListRequest(page = 0, limit = 10, sort = "-id", columns = buildQueryColumns(state))
        OrderRepo.getOrderList(req)
            .onStart {
                // Clearing the list and setting isLoading before anything is emitted keeps
                // loadMoreOrders idle while this load runs, because its guard checks both fields.
                reduce {
                    state.copy(
                        isLoading = true,
                        orders = emptyList(),
                        page = 0,
                        hasMore = true
                    )
                }
            }
            .catch { e ->
                reduce {
                    // The list was already cleared in onStart, so a failure shows an empty screen
                    // with the error text as its message.
                    state.copy(
                        isLoading = false,
                        isError = true,
                    )
                }
            }
            .collect { result ->
                result.onSuccess { resp ->
                    reduce {
                        // The whole list is replaced. A response with no rows marks the list empty
                        // and sets hasMore to false, which stops paging.
                        state.copy(
                            orders = resp.orders,
                            hasMore = resp.orders.isNotEmpty(),
                            isLoading = false,
                            isError = false
                        )
                    }
                }
            }
    }

    private fun loadMoreOrders() = intent {
        // No page is requested while a load is running, after paging has ended, or before a first
        // page exists. For example, with page 2 loaded, hasMore true and no load running, this
        // asks for page 3.
        if (state.isLoading || !state.hasMore || state.orders.isEmpty()) return@intent

        val next = state.page + 1
        val req = ListRequest(page = next, limit = 10, sort = "-id", columns = buildQueryColumns(state))

        OrderRepo.getOrderList(req)
            .onStart {
                reduce { state.copy(isLoading = true) }
            }
            .catch { e ->
                reduce { state.copy(isLoading = false) }
            }
            .collect { result ->
                result.onSuccess { resp ->
                    val merged = state.orders + resp.orders
                    // page moves to next only on success. A page with no rows still advances it
                    // but sets hasMore to false, so the guard above blocks further calls.
                    reduce {
                        state.copy(
                            orders = merged,
                            hasMore = resp.orders.isNotEmpty(),
                            page = next,
                            isLoading = false
                        )
                    }
                }
            }
    }

    /**
     * Each emission replaces orderDetail, which reprintReceipt reads later.
     */
    fun loadOrderDetail(orderId: Int) = intent {
        OrderRepo.getOrderWithBillAndDetails(orderId).collect{
            reduce {
                state.copy(
                    orderDetail = it.getOrNull()
                )
            }
        }
    }

    // Search action
    fun search() = intent {
        loadOrders()
    }

    // Reset the status filter and reload
    fun cancelSearch() = intent {
        // Index 0 maps to the status below 3 filter in buildQueryColumns. The search text is kept,
        // so it still filters the reload.
        reduce {
            state.copy(
                statusIndex = 0,
                searchActive = true,
            )
        }
        loadOrders()
    }

    // Search text change
    fun onSearchTextChanged(newValue: String) = intent {
        reduce { state.copy(searchText = newValue) }
    }

    private fun toggleStatus(index: Int) = intent {
        reduce { state.copy(statusIndex = index) }
        loadOrders()
    }

    private fun selectStartDate(date: String) = intent {
        reduce { state.copy(startDate = date) }
        loadOrders()
    }

    private fun selectEndDate(date: String) = intent {
        reduce { state.copy(endDate = date) }
        loadOrders()
    }

    // Preset date range: index 0 is today, otherwise the longest allowed range ending today
    private fun quickRange(index: Int) = intent {
        val end = LocalDate.now()
        // With MAX_RANGE_DAYS at 31, the start is 30 days back, so the range covers 31 days
        // including today. LocalDate.toString gives the ISO year-month-day text that
        // buildQueryColumns extends with times.
        val start = if (index == 0) end else end.minusDays(MAX_RANGE_DAYS - 1L)
        reduce { state.copy(startDate = start.toString(), endDate = end.toString()) }
        loadOrders()
    }

    // Helper functions
    private fun buildQueryColumns(s: OrderContract.State): List<QueryColumn> {
        val list = mutableListOf<QueryColumn>()

        // created_at start/end
        list += QueryColumn("created_at", ">=", "${s.startDate} 00:00:00", "and")
        list += QueryColumn("created_at", "<=", "${s.endDate} 23:59:59", "and")

        // Status filter by selected index ---------------------------------------------------------
        when (s.statusIndex) {
            0 -> list += QueryColumn("status", "<", "3", "and")
            1 -> list += QueryColumn("status", "=", "2", "and")
            2 -> list += QueryColumn("status", "=", "1", "and")
        }

        // Search text ------------------------------------------------------------------------------
        if (s.searchText.isNotEmpty()) {
            // The raw text is sent unchanged with the like operator.
            list += QueryColumn("order_no", "like", s.searchText, "and")
        }
        return list
    }

    fun onOrderItemClick(index: Int) = intent {
        // 更新选中项
        reduce { state.copy(activeOrderIndex = index) }
        // index must lie within the loaded orders, and that order must have an id, or this line
        // throws.
        loadOrderDetail(state.orders[index].id!!)
    }

    private fun reprintReceipt() = intent{
        // A detail with an order id must already be loaded, or the non-null assertion throws.
        printOrder(state.orderDetail?.order?.id !!)
        LogUtils.d("reprintReceipt orderId: ${state.orderDetail?.order?.id}")
    }

    private fun printOrder(orderId: Int) = intent {

    }

    companion object {
        /**
         * quickRange uses this as the length of the preset range, counting today.
         */
        private const val MAX_RANGE_DAYS = 31
        private const val RANGE_LIMIT_TOAST = "时间范围最多一个月"
    }
}
