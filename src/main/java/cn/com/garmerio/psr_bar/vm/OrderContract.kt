/*
 * Describes the order list screen as data: an immutable State snapshot, the Intent cases the
 * screen can send, and the SideEffect events it can receive. Each family implements the matching
 * BaseContract type. The StatusFilter indices line up with State.statusIndex.
 */
package cn.com.garmerio.psr_bar.vm

import android.graphics.Bitmap
import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.data.VoucherRedemptionItem
import java.time.LocalDate

/**
 * 订单列表页的 UiState / Intent / SideEffect 契约。
 */
abstract class OrderContract {

    /** 状态过滤项索引。 */
    object StatusFilter {
        /**
         * These are positional indices, so their order must match the order of the status options.
         * initial() uses 0, which is ALL.
         */
        const val ALL = 0
        const val PAID = 1
        const val UNPAID = 2
    }

    /**
     * The dates are kept as strings. hasMore and orderRedemptions have defaults, so only the other
     * fields must be passed.
     */
    data class State(
        val isLoading: Boolean,
        val isOrderDetailLoading: Boolean,
        val isError: Boolean,
        val statusIndex: Int, // 对应"全部 / 已付 / 未付"
        val startDate: String,
        val endDate: String,
        val searchText: String,
        val orders: List<Order>,
        val page: Int,
        val activeOrderIndex: Int,
        val orderDetail: Order.WithBillAndDetails?,
        val hasMore: Boolean = true, // true = 可能还有下一页
        val orderRedemptions: List<VoucherRedemptionItem> = emptyList(),
        val searchActive: Boolean = false,
    ) : BaseContract.UiState {

        companion object {
            /**
             * Each call reads the current date, so a fresh state filters a single day, today, with
             * both dates in LocalDate's ISO yyyy-MM-dd form.
             */
            fun initial() = State(
                isLoading = false,
                isOrderDetailLoading = false,
                isError = false,
                statusIndex = 0,
                startDate = LocalDate.now().toString(),
                endDate = LocalDate.now().toString(),
                searchText = "",
                orders = emptyList(),
                page = 0,
                activeOrderIndex = 0,
                orderDetail = null,
                hasMore = true,
                orderRedemptions = emptyList(),
            )
        }
    }

    sealed class Intent : BaseContract.Intent {
        data object CancelSearch : Intent()
        data object Search : Intent()
        data class QuickRange(val index: Int) : Intent()
        data object LoadOrders : Intent()
        data object LoadMoreOrders : Intent()
        data class OnOrderItemClick(val index: Int) : Intent()

        data object ReprintReceipt : Intent()
        data class OnSearchTextChanged(val newValue: String) : Intent()
        data class SelectStartDate(val date: String) : Intent()
        data class SelectEndDate(val date: String) : Intent()
        data class ToggleStatus(val index: Int) : Intent()
    }

    /**
     * Side effects are one-off events carried outside State, such as a bitmap to print or a toast
     * message with its ToastType.
     */
    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowError(val error: Throwable) : SideEffect()
        data class PrintBitmap(val bitmap: Bitmap) : SideEffect()
        data class ShowToast(val msg: String, val type: ToastType) : SideEffect()
    }
}
