/*
 * Renders the orders screen: a top bar of status tabs (all / paid / unpaid), quick date ranges and
 * the picked date range, a search row for order numbers, then the paged order list beside the
 * detail of the selected order (its lines, bill and voucher redemptions) with a reprint button.
 * OrderPage is the entry point. It sends OrderContract intents to OrderViewModel and handles its
 * side effects: a receipt bitmap goes to MainActivity's printer path, as DinePage does, and toasts
 * show by their type. No composable here changes state itself; only which date picker is open is
 * kept locally.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.OrderStatus
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.ui.activities.MainActivity
import cn.com.garmerio.psr_bar.ui.components.CommonDatePickerDialog
import cn.com.garmerio.psr_bar.ui.components.LoadingIndicator
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.utils.MyTimeUtils
import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal
import cn.com.garmerio.psr_bar.vm.OrderContract
import cn.com.garmerio.psr_bar.vm.OrderViewModel

import com.blankj.utilcode.util.LogUtils

import es.dmoral.toasty.Toasty

import java.time.LocalDate

import org.koin.androidx.compose.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

@Composable
fun OrderPage(viewModel: OrderViewModel = koinViewModel()) {
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    val state by viewModel.collectAsState(lifecycleState)
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val context = LocalContext.current

    // Keyed on Unit: the first page of today's orders is asked for once, when the page enters
    // composition.
    LaunchedEffect(Unit) {
        viewModel.setIntent(OrderContract.Intent.LoadOrders)
    }

    viewModel.collectSideEffect { effect ->
        when (effect) {
            is OrderContract.SideEffect.ShowError -> {
                LogUtils.d("OrderPageError: ${effect.error.message ?: "未知错误"}")
            }

            is OrderContract.SideEffect.PrintBitmap -> {
                // 仅当宿主为 MainActivity 时打印位图
                (context as? MainActivity)?.printBitmapInMainActivity(effect.bitmap)
            }

            is OrderContract.SideEffect.ShowToast -> {
                when (effect.type) {
                    ToastType.SUCCESS -> Toasty.success(context, effect.msg).show()
                    ToastType.ERROR -> Toasty.error(context, effect.msg).show()
                    ToastType.INFO -> Toasty.info(context, effect.msg).show()
                    ToastType.WARNING -> Toasty.warning(context, effect.msg).show()
                }
            }
        }
    }

    // 0: no picker open, 1: the start date's, 2: the end date's; the picker shows pickYear and
    // the zero-based pickMonth.
    var picking by remember { mutableIntStateOf(0) }
    var pickYear by remember { mutableIntStateOf(0) }
    var pickMonth by remember { mutableIntStateOf(0) }
    val openPicker = { which: Int, date: String ->
        val d = LocalDate.parse(date)
        pickYear = d.year
        pickMonth = d.monthValue - 1
        picking = which
    }

    Column(modifier = Modifier.fillMaxSize()) {
        OrderTop(viewModel, state, { openPicker(1, state.startDate) }, { openPicker(2, state.endDate) })
        Spacer(modifier = Modifier.height(16.dp))
        OrderSearch(viewModel, state)
        Spacer(modifier = Modifier.height(16.dp))
        Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
            OrderList(Modifier.weight(1f).fillMaxHeight(), viewModel, state, isRtl)
            Spacer(modifier = Modifier.width(24.dp))
            // The detail belongs to the listed orders; after a reload with no orders it is hidden.
            OrderDetailPanel(
                Modifier.width(440.dp).fillMaxHeight(), viewModel, state,
                state.orderDetail.takeIf { state.orders.isNotEmpty() }, isRtl
            )
        }
    }

    val picked = LocalDate.parse(if (picking == 1) state.startDate else state.endDate)
    val today = LocalDate.now()
    CommonDatePickerDialog(
        show = picking != 0,
        onDismiss = { picking = 0 },
        initialYear = pickYear,
        initialMonth = pickMonth,
        selectedDay = if (picked.year == pickYear && picked.monthValue - 1 == pickMonth) picked.dayOfMonth else 0,
        currentMaxYear = today.year,
        currentMaxMonth = today.monthValue - 1,
        onDateSelected = { year, month, day ->
            // The dialog's month is zero-based; the view model takes ISO yyyy-MM-dd dates.
            val date = LocalDate.of(year, month + 1, day).toString()
            viewModel.setIntent(
                if (picking == 1) OrderContract.Intent.SelectStartDate(date)
                else OrderContract.Intent.SelectEndDate(date)
            )
        },
        onYearMonthChanged = { year, month ->
            pickYear = year
            pickMonth = month
        }
    )
}

/**
 * Header row, 60dp tall: the status tabs, the quick ranges (actions, never shown as selected) and
 * the date range, whose two dates open the date picker.
 */
@Composable
fun OrderTop(viewModel: OrderViewModel, state: OrderContract.State, onStartClick: () -> Unit, onEndClick: () -> Unit) {
    Row(modifier = Modifier.height(60.dp).fillMaxWidth(), verticalAlignment = Alignment.Top) {
        val box = Modifier.fillMaxHeight().clip(RoundedCornerShape(16.dp)).background(OkColor.white)
        // Positions match OrderContract.StatusFilter: ALL, PAID, UNPAID.
        Row(modifier = box, verticalAlignment = Alignment.CenterVertically) {
            listOf(R.string.all, R.string.paid, R.string.unpaid).forEachIndexed { idx, res ->
                TopButton(text = stringResource(res), selected = idx == state.statusIndex, onClick = { viewModel.setIntent(OrderContract.Intent.ToggleStatus(idx)) })
            }
        }
        Spacer(modifier = Modifier.width(16.dp))
        // Indices as QuickRangeAction reads them: today, yesterday, this month, last month.
        Row(modifier = box, verticalAlignment = Alignment.CenterVertically) {
            listOf(R.string.today, R.string.yesterday, R.string.this_month, R.string.last_month).forEachIndexed { idx, res ->
                TopButton(text = stringResource(res), selected = false, onClick = { viewModel.setIntent(OrderContract.Intent.QuickRange(idx)) })
            }
        }
        Spacer(modifier = Modifier.width(16.dp))
        Row(modifier = box.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(text = stringResource(R.string.date_range), color = OkColor.grayNatural, fontSize = 15.sp)
            DateText(state.startDate, onStartClick)
            Text(text = "~", color = OkColor.grayNatural)
            DateText(state.endDate, onEndClick)
        }
    }
}

@Composable
private fun DateText(date: String, onClick: () -> Unit) {
    Text(
        text = date,
        modifier = Modifier.padding(horizontal = 6.dp).clip(RoundedCornerShape(8.dp)).clickable(onClick = onClick)
            .background(OkColor.grayLight5).padding(horizontal = 10.dp, vertical = 6.dp),
        color = OkColor.grayDark3,
        fontSize = 16.sp,
        maxLines = 1,
        fontFamily = dinFamily
    )
}

/**
 * The order number search: the text goes to the view model as it is typed, the search button
 * sends Search, and while a search is active a cancel button sends CancelSearch.
 */
@Composable
fun OrderSearch(viewModel: OrderViewModel, state: OrderContract.State) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        TextField(
            value = state.searchText,
            onValueChange = { viewModel.setIntent(OrderContract.Intent.OnSearchTextChanged(it)) },
            modifier = Modifier.width(360.dp).height(56.dp).clip(RoundedCornerShape(12.dp)),
            placeholder = { Text(text = stringResource(R.string.search_order), fontSize = 15.sp) },
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = OkColor.white,
                unfocusedContainerColor = OkColor.white,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            )
        )
        Spacer(modifier = Modifier.width(16.dp))
        OrderButton(stringResource(R.string.search), true) { viewModel.setIntent(OrderContract.Intent.Search) }
        if (state.searchActive) {
            Spacer(modifier = Modifier.width(16.dp))
            OrderButton(stringResource(R.string.cancel), false) { viewModel.setIntent(OrderContract.Intent.CancelSearch) }
        }
    }
}

@Composable
private fun OrderButton(text: String, primary: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier.height(56.dp).clip(RoundedCornerShape(12.dp))
            .background(if (primary) OkColor.gradientPrimary else OkColor.gradientSecondary).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, modifier = Modifier.padding(horizontal = 32.dp), color = OkColor.white, fontSize = 16.sp)
    }
}

/**
 * The loaded orders, the selected one highlighted; a tap sends OnOrderItemClick with the row's
 * index. While more pages may follow, the last row asks for the next one.
 */
@Composable
fun OrderList(modifier: Modifier, viewModel: OrderViewModel, state: OrderContract.State, isRtl: Boolean) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        if (state.orders.isEmpty()) {
            if (state.isLoading) LoadingIndicator(size = 48.dp)
            else Text(text = stringResource(R.string.no_order), color = OkColor.grayNatural, fontSize = 16.sp)
        } else {
            Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                state.orders.forEachIndexed { idx, order ->
                    OrderRow(order, isRtl, idx == state.activeOrderIndex) {
                        viewModel.setIntent(OrderContract.Intent.OnOrderItemClick(idx))
                    }
                }
                if (state.hasMore) {
                    Text(
                        text = stringResource(if (state.isLoading) R.string.loading else R.string.load_more),
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                            .clickable(enabled = !state.isLoading) { viewModel.setIntent(OrderContract.Intent.LoadMoreOrders) }
                            .padding(16.dp),
                        color = OkColor.grayDark1,
                        fontSize = 15.sp
                    )
                }
            }
        }
    }
}

@Composable
private fun statusText(status: Int): String = stringResource(
    when (status) {
        OrderStatus.PAID.value -> R.string.paid
        OrderStatus.UNPAID.value -> R.string.unpaid
        else -> R.string.unknown_status
    }
)

/**
 * One order: its number above the table and time, then its status and total.
 */
@Composable
fun OrderRow(order: Order, isRtl: Boolean, active: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .background(if (active) OkColor.grayLight3 else OkColor.white).clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = order.order_no, color = OkColor.grayDark3, fontSize = 16.sp, fontFamily = dinFamily)
            val table = order.meta_info.table.let { if (isRtl) it.name_ug else it.name_zh }.orEmpty()
            Text(text = table + "  " + MyTimeUtils.reformatDateTime(order.created_at), color = OkColor.grayNatural, fontSize = 13.sp)
        }
        Text(
            text = statusText(order.status),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = if (order.status == OrderStatus.PAID.value) OkColor.greenLight else OkColor.carrot,
            fontSize = 14.sp
        )
        Text(text = "¥" + (order.total_price ?: 0.0).to2Decimal(), color = OkColor.carrot, fontSize = 18.sp, fontFamily = dinFamily)
    }
}

/**
 * The selected order's detail: the order's information, its lines and total, the bill by payment
 * method once paid, the voucher redemptions, and the reprint button.
 */
@Composable
fun OrderDetailPanel(
    modifier: Modifier,
    viewModel: OrderViewModel,
    state: OrderContract.State,
    detail: Order.WithBillAndDetails?,
    isRtl: Boolean
) {
    Column(
        modifier = modifier.clip(RoundedCornerShape(16.dp)).background(OkColor.white).padding(20.dp)
    ) {
        Text(text = stringResource(R.string.order_detail), color = OkColor.grayDark3, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.height(8.dp))
        if (detail == null) {
            if (state.isOrderDetailLoading) Text(text = stringResource(R.string.loading), color = OkColor.grayNatural)
            return@Column
        }
        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            val order = detail.order
            DetailTitle(stringResource(R.string.order_info))
            ShiftInfoRow(stringResource(R.string.order_number), order.order_no)
            ShiftInfoRow(stringResource(R.string.table_name), order.meta_info.table.let { if (isRtl) it.name_ug else it.name_zh }.orEmpty())
            ShiftInfoRow(stringResource(R.string.order_staff), order.meta_info.staff.let { if (isRtl) it.name_ug else it.name_zh })
            ShiftInfoRow(stringResource(R.string.order_time), MyTimeUtils.reformatDateTime(order.created_at))
            ShiftInfoRow(stringResource(R.string.order_status), statusText(order.status))
            detail.details.forEach { DetailLine(it, isRtl) }
            ShiftAmountRow(stringResource(R.string.total_money), order.total_price ?: 0.0, bold = true)

            detail.bill?.let { bill ->
                DetailTitle(stringResource(R.string.bill_info))
                ShiftInfoRow(stringResource(R.string.pay_time), MyTimeUtils.reformatDateTime(bill.paid_at))
                // Only the methods that paid a part of the bill are listed.
                listOf(
                    R.string.cash_pay to bill.cash,
                    R.string.wechat_pay to bill.wechat,
                    R.string.alipay_pay to bill.alipay,
                    R.string.member_balance_pay to bill.member_balance,
                    R.string.customer_gift_deduction to bill.customer_gift,
                ).filter { it.second != 0f }.forEach { (res, amount) ->
                    ShiftAmountRow(stringResource(res), amount.toDouble())
                }
            }

            if (state.orderRedemptions.isNotEmpty()) {
                DetailTitle(stringResource(R.string.voucher_tag))
                state.orderRedemptions.forEach { r ->
                    ShiftInfoRow(r.sku_title, r.voucher_code)
                    ShiftAmountRow(stringResource(R.string.douyin_coupon_deduct), r.deduct_amount.toDouble())
                }
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        OrderButton(stringResource(R.string.reprint_receipt), true) { viewModel.setIntent(OrderContract.Intent.ReprintReceipt) }
    }
}

@Composable
private fun ColumnScope.DetailTitle(text: String) {
    Spacer(modifier = Modifier.height(12.dp))
    Text(text = text, color = OkColor.grayDark3, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * One line of the order: a gift is marked as a gift; the amount is the weight for a food sold by
 * weight, otherwise "x" and the quantity; the line total is the price times quantity plus weight.
 */
@Composable
private fun DetailLine(line: OrderDetail, isRtl: Boolean) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        val name = if (isRtl) line.food_name_ug else line.food_name_zh
        Text(
            text = if (line.is_gift) "[" + stringResource(R.string.gift) + "] " + name else name,
            modifier = Modifier.weight(1f),
            color = OkColor.grayDark3,
            fontSize = 15.sp
        )
        Text(
            text = if (line.food_is_particlable) line.food_weight.toString() else "x" + line.food_quantity,
            modifier = Modifier.padding(horizontal = 8.dp),
            color = OkColor.grayDark1,
            fontFamily = dinFamily
        )
        Text(
            text = "¥" + (line.price * (line.food_quantity + line.food_weight)).to2Decimal().removeTail(),
            color = OkColor.carrot,
            fontFamily = dinFamily
        )
    }
}
