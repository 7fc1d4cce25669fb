/*
 * Defines the state, user intents and outgoing events for a screen that moves an order detail to
 * another table, picked by area and status filter. Intents describe user actions, State holds what
 * the screen shows, and SideEffect carries events such as toasts, errors, confirm and dismiss that
 * are kept outside State.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.data.Table

abstract class ChangingTableContract {
    /**
     * The active indices point into areas, statusFilters, tables and orders, so each one only
     * means something against its matching list.
     */
    data class State(
        val isLoading: Boolean,
        val isError: Boolean,
        val isTablesShown: Boolean,
        val areas: List<SimpleData>,
        val activeAreaIndex: Int,
        val activeTableIndex: Int,
        val statusFilters: List<SimpleData>,
        val activeFilterIndex: Int,
        val tables: List<Table>,
        val changingTablePanelByOrderDetail: OrderDetail,
        val orderDetail: OrderDetail,
        val foodWeight: String,
        val originalQuantity: Int,
        val originalWeight: Float,
        val table: Table,
        val orders: List<Order.WithDetails>,
        val activeOrderIndex: Int,
    ) : BaseContract.UiState {
        companion object {
            /**
             * The table and order selections start at -1, meaning nothing is selected. The area
             * and filter indices start at 0 even though their lists are still empty, so 0 must be
             * checked against the list size before use.
             */
            fun initial() = State(
                isLoading = false,
                isError = false,
                isTablesShown = false,
                areas = emptyList(),
                activeAreaIndex = 0,
                activeTableIndex = -1,
                statusFilters = emptyList(),
                activeFilterIndex = 0,
                tables = emptyList(),
                changingTablePanelByOrderDetail = OrderDetail.empty(),
                orderDetail = OrderDetail.empty(),
                foodWeight = "",
                originalQuantity = 0,
                originalWeight = 0F,
                table = Table.initial(),
                orders = listOf(),
                activeOrderIndex = -1,
            )
        }
    }

    /**
     * The index-carrying intents refer to positions in the current State lists, not to ids.
     */
    sealed class Intent : BaseContract.Intent {
        data object LoadAreas : Intent()

        data object LoadFilters : Intent()

        data object LoadTables : Intent()

        data class LoadFood(
            val orderDetail: OrderDetail,
        ) : Intent()

        data class ToggleArea(val areaIndex: Int) : Intent()

        data class ToggleFilter(val filterIndex: Int) : Intent()

        data class OnTableClick(val tableIndex: Int) : Intent()

        data object ShowTables : Intent()

        data object HideTables : Intent()

        data object OnConfirm : Intent()

        data object OnDismiss : Intent()

        data class ToggleOrder(val index: Int) : Intent()
    }

    /**
     * OnConfirm and OnDismiss appear both as intents and as side effects. The intent is the user's
     * action, and the side effect is the separate event that goes back out.
     */
    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowToast(val msg: String, val type: ToastType) : SideEffect()

        data class ShowError(val error: Throwable) : SideEffect()

        data object OnConfirm : SideEffect()

        data object OnDismiss : SideEffect()
    }
}
