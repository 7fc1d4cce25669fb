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

    internal fun loadOrders() = intent {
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
            // The whole list is replaced, the first order selected and its detail loaded; a page
            // shorter than ten rows ends paging (LoadOrdersCollector).
            .collect(LoadOrdersCollector(this, this@OrderViewModel))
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
            .catch { e -> LoadMoreOrdersErrorCollector(this@intent)(this, e) }
            // page moves to next only on success, and a page shorter than ten rows sets hasMore to
            // false, so the guard above blocks further calls (LoadMoreOrdersCollector).
            .collect(LoadMoreOrdersCollector(this, next))
    }

    /**
     * Each success replaces orderDetail, which reprintReceipt reads later, and then loads the
     * order's voucher redemptions (OrderDetailIntent, OrderDetailCollector).
     */
    fun loadOrderDetail(orderId: Int) = intent {
        orderDetailIntent(orderId)
    }

    // Search action
    fun search() = intent {
        reduce { state.copy(searchActive = true) }
        loadOrders()
    }

    // Reset the status filter and reload
    fun cancelSearch() = intent {
        // Index 0 maps to the status below 3 filter in buildQueryColumns. The search text is
        // cleared, so the reload lists the whole range again.
        reduce {
            state.copy(
                statusIndex = 0,
                searchText = "",
                searchActive = false,
            )
        }
        loadOrders()
    }

    // Search text change
    fun onSearchTextChanged(newValue: String) = intent {
        reduce { state.copy(searchText = newValue) }
    }

    private fun toggleStatus(index: Int) = intent {
        ToggleStatusAction(index, this@OrderViewModel)(this)
    }

    // A start after today is ignored; the end date follows it so the range stays within 31 days
    private fun selectStartDate(date: String) = intent {
        SelectStartDateAction(date, this@OrderViewModel)(this)
    }

    // An end before the start or more than 31 days after it is refused with a toast
    private fun selectEndDate(date: String) = intent {
        SelectEndDateAction(date, this@OrderViewModel)(this)
    }

    // Preset date range: 0 today, 1 yesterday, 2 this month, 3 last month
    private fun quickRange(index: Int) = intent {
        QuickRangeAction(index, this@OrderViewModel)(this)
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
        PrintOrderIntent(orderId)(this)
    }

    companion object {
        /**
         * The longest range the date actions allow, in days, counting both ends.
         */
        private const val MAX_RANGE_DAYS = 31
        private const val RANGE_LIMIT_TOAST = "时间范围最多一个月"
    }
}
