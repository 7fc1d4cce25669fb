/*
 * Renders the shift-handover history screen: a date card at the top picks either a single day or a
 * whole month, and each choice is sent to ShiftHistoryViewModel as a Load intent. The view model's
 * state supplies `bills` and `isLoading`, which this page reads back to draw either a centred
 * placeholder or a scrolling list. The page requests the previous day once when it first enters
 * composition, and after that only the date card triggers new loads. ShiftHistoryCard turns one
 * ShiftBillReply into a card of labelled rows, hiding the optional rows when their source fields
 * are absent or zero.
 */
package cn.com.garmerio.psr_bar.ui.screens.main.statistic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import org.koin.androidx.compose.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.network.api.ShiftBillReply
import cn.com.garmerio.psr_bar.ui.components.LayoutOrientation
import cn.com.garmerio.psr_bar.ui.components.MoneyStatisticDateCard
import cn.com.garmerio.psr_bar.ui.components.SelectedDate
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.ShiftHistoryContract
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.ShiftHistoryViewModel

import com.blankj.utilcode.util.TimeUtils

import java.util.Date
import java.util.Locale

/// 历史交班记录页面。
///
/// - 顶部 `MoneyStatisticDateCard` 支持「日 / 月」切换：日模式查单天，月模式查整月。
/// - 列表每条一张卡片：员工 + 起止时间 + 订单数 / 金额 + 各渠道收款 + 未收款 +
///   平账状态 + 交出 / 留用现金（如有）。
@Composable
fun ShiftHistoryPage(
    modifier: Modifier = Modifier,
    model: ShiftHistoryViewModel = koinViewModel(),
) {
    val lifecycle = LocalLifecycleOwner.current
    // The state is read again on every recomposition, so the placeholder and list below follow
    // each new emission from the view model. The lifecycle's current state is passed as the
    // argument to collectAsState.
    val state = model.collectAsState(lifecycle.lifecycle.currentStateAsState().value).value

    // 进页面默认查「前一天」，日期格式为 yyyy-MM-dd。
    LaunchedEffect(Unit) {
        // Subtracts exactly 86,400,000 ms from the current time and formats the result as
        // yyyy-MM-dd, so a clock just after midnight still yields the previous calendar day.
        val yesterday = TimeUtils.date2String(
            Date(TimeUtils.getNowMills() - 24L * 3600 * 1000),
            "yyyy-MM-dd",
        )
        // Because the effect is keyed on Unit, it runs once when the page enters composition, not
        // on every recomposition. Leaving the page and coming back requests yesterday again.
        model.setIntent(ShiftHistoryContract.Intent.Load(day = yesterday))
    }

    Column(modifier = modifier.fillMaxSize()) {
        // This card is the only source of later Load intents. Each callback replaces the previous
        // query with either a single day or a whole month, never both.
        MoneyStatisticDateCard(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp),
            orientation = LayoutOrientation.HORIZONTAL,
            onDateSelected = {
                when (it) {
                    is SelectedDate.Daily -> {
                        // 用户选的是某一天 → 走单天路径。
                        // 注意：SelectedDate.Daily 中 month 是 0-indexed（对齐 Java Calendar）。
                        val dateStr = String.format(
                            "%d-%02d-%02d",
                            it.year,
                            it.month + 1,
                            it.day,
                        )
                        // As a worked example, a Daily value with month 2 and day 5 is formatted
                        // as "-03-05" after the year, because the +1 turns the zero-based month
                        // into a calendar month and %02d pads both fields to two digits.
                        model.setIntent(
                            ShiftHistoryContract.Intent.Load(day = dateStr)
                        )
                    }

                    is SelectedDate.Monthly -> {
                        // 用户选的是某个月 → 走整月路径。
                        val monthStr = String.format("%d-%02d", it.year, it.month + 1)
                        // The month string has the form year-MM, for example month index 11
                        // becomes "-12". The ShiftHistoryContract.Intent.Load call names only
                        // `month`, with no day part.
                        model.setIntent(
                            ShiftHistoryContract.Intent.Load(month = monthStr)
                        )
                    }
                }
            },
        )

        Spacer(modifier = Modifier.height(12.dp))

        // The placeholder is shown only while the list is empty. If a new load starts while bills
        // from the previous query are still present, the old list stays on screen rather than
        // showing the loading text.
        if (state.bills.isEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    // 底部留出 80dp 空白。
                    .padding(bottom = 80.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // An empty list shows the loading text while `isLoading` is true, and the
                // empty-history message once loading has finished.
                Text(
                    text = if (state.isLoading)
                        stringResource(R.string.loading)
                    else
                        stringResource(R.string.shift_history_empty),
                    color = OkColor.grayNatural,
                    fontSize = 16.sp,
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Items are supplied without a key, so Compose tracks each card by its position in
                // `bills`.
                items(state.bills) { row ->
                    ShiftHistoryCard(row)
                }
            }
        }
    }
}

/**
 * Lays out one shift bill from top to bottom: header, time range, order totals, the six
 * per-channel income rows, and then the optional uncollected, cash-balance, handover and kept-cash
 * rows. Every amount uses String.format with Locale.US and "%.2f", so the decimal separator is
 * always a dot and there is no grouping, whatever the device locale. For example, 1234.567 shows
 * as "1234.57" and 3.5 as "3.50".
 */
@Composable
internal fun ShiftHistoryCard(row: ShiftBillReply) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white)
            .padding(20.dp),
    ) {
        // 头部：员工 + id
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = row.staff_name_zh,
                color = OkColor.grayDark3,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The bill id is shown with a leading "#" in the DIN font, on the same line as the
            // staff name and pushed to the far end by SpaceBetween.
            Text(
                text = "#${row.id}",
                color = OkColor.grayNatural,
                fontSize = 14.sp,
                fontFamily = dinFamily,
            )
        }
        // take(19) keeps at most the first 19 characters of each timestamp. For a value laid out
        // as yyyy-MM-dd HH:mm:ss plus fractions or a zone, this keeps only up to the seconds,
        // while shorter strings are shown unchanged.
        Spacer(modifier = Modifier.height(6.dp))
        // 起止时间
        Text(
            text = "${row.shift_start.take(19)} → ${row.shift_end.take(19)}",
            color = OkColor.grayNatural,
            fontSize = 13.sp,
            fontFamily = dinFamily,
        )
        Spacer(modifier = Modifier.height(10.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = stringResource(R.string.shift_order_count),
                color = OkColor.grayNatural,
                fontSize = 14.sp,
            )
            Text(
                text = row.order_count.toString(),
                color = OkColor.grayDark3,
                fontSize = 14.sp,
                fontFamily = dinFamily,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = stringResource(R.string.shift_order_amount),
                color = OkColor.grayNatural,
                fontSize = 14.sp,
            )
            // The order amount is the only figure in carrot colour at 18sp bold, which sets it
            // apart from the grey 14sp channel rows below it.
            Text(
                text = String.format(Locale.US, "%.2f", row.order_amount),
                color = OkColor.carrot,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = dinFamily,
            )
        }

        // The six rows from here on share one pattern: a grey label on the left and a formatted
        // amount on the right. They differ only in the string resource and the ShiftBillReply
        // field they read.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = stringResource(R.string.shift_in_cash),
                color = OkColor.grayNatural,
                fontSize = 14.sp,
            )
            Text(
                text = String.format(Locale.US, "%.2f", row.in_cash),
                color = OkColor.grayDark3,
                fontSize = 14.sp,
                fontFamily = dinFamily,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = stringResource(R.string.shift_in_wechat),
                color = OkColor.grayNatural,
                fontSize = 14.sp,
            )
            Text(
                text = String.format(Locale.US, "%.2f", row.in_wechat),
                color = OkColor.grayDark3,
                fontSize = 14.sp,
                fontFamily = dinFamily,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = stringResource(R.string.shift_in_alipay),
                color = OkColor.grayNatural,
                fontSize = 14.sp,
            )
            Text(
                text = String.format(Locale.US, "%.2f", row.in_alipay),
                color = OkColor.grayDark3,
                fontSize = 14.sp,
                fontFamily = dinFamily,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = stringResource(R.string.shift_in_member),
                color = OkColor.grayNatural,
                fontSize = 14.sp,
            )
            Text(
                text = String.format(Locale.US, "%.2f", row.in_member_balance),
                color = OkColor.grayDark3,
                fontSize = 14.sp,
                fontFamily = dinFamily,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = stringResource(R.string.shift_in_gift),
                color = OkColor.grayNatural,
                fontSize = 14.sp,
            )
            Text(
                text = String.format(Locale.US, "%.2f", row.in_customer_gift),
                color = OkColor.grayDark3,
                fontSize = 14.sp,
                fontFamily = dinFamily,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = stringResource(R.string.shift_in_recharge),
                color = OkColor.grayNatural,
                fontSize = 14.sp,
            )
            Text(
                text = String.format(Locale.US, "%.2f", row.in_recharge),
                color = OkColor.grayDark3,
                fontSize = 14.sp,
                fontFamily = dinFamily,
            )
        }

        // 未收款：笔数 > 0 才显示
        if (row.uncollected_count > 0) {
            // The value reads "count / amount", for example 3 bills totalling 45.5 shows as "3 /
            // 45.50". The whole row is skipped when the count is zero or less, even if the amount
            // is not zero.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = stringResource(R.string.shift_uncollected),
                    color = OkColor.grayNatural,
                    fontSize = 14.sp,
                )
                Text(
                    text = "${row.uncollected_count} / ${String.format(Locale.US, "%.2f", row.uncollected_amount)}",
                    color = OkColor.grayDark3,
                    fontSize = 14.sp,
                    fontFamily = dinFamily,
                )
            }
        }

        // 平账状态：cash_diff 非 null 才显示
        row.cash_diff?.let { diff ->
            Spacer(modifier = Modifier.height(8.dp))
            // The spacer above this row sits inside the let, so the extra 8dp gap appears only
            // when a cash difference exists.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // 差额绝对值不超过 0.004 视为平账
                val message = when {
                    // A positive difference beyond the tolerance shows the "over" message with the
                    // amount as it is. For example, 0.01 gives "0.01", while 0.003 falls into the
                    // even case.
                    diff > 0.004 -> stringResource(
                        R.string.shift_cash_over,
                        String.format(Locale.US, "%.2f", diff),
                    )
                    // A shortage is passed as -diff, so the message always carries a positive
                    // number. For example, -0.25 is shown as "0.25" inside the "short" text.
                    diff < -0.004 -> stringResource(
                        R.string.shift_cash_short,
                        String.format(Locale.US, "%.2f", -diff),
                    )
                    else -> stringResource(R.string.shift_cash_even)
                }
                Text(
                    text = stringResource(R.string.shift_actual_cash),
                    color = OkColor.grayNatural,
                    fontSize = 14.sp,
                )
                // Only a shortage is drawn in red. Both the even case and an overage use green,
                // because the colour test checks only the lower threshold.
                Text(
                    text = message,
                    color = if (diff < -0.004) OkColor.redDark else OkColor.greenDark,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = dinFamily,
                )
            }
        }

        // 交出 / 留用现金：非 null 才显示
        row.handover_cash?.let { handed ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // This row appears whenever `handover_cash` is non-null, zero included. It is
                // independent of the kept-cash row, so a card can show both, one, or neither.
                Text(
                    text = stringResource(R.string.shift_handover_cash),
                    color = OkColor.grayNatural,
                    fontSize = 14.sp,
                )
                Text(
                    text = String.format(Locale.US, "%.2f", handed),
                    color = OkColor.grayDark3,
                    fontSize = 14.sp,
                    fontFamily = dinFamily,
                )
            }
        }
        // This row follows the same rule for `keep_cash`: it is drawn for any non-null value,
        // including 0.00, and is omitted only when the field is null.
        row.keep_cash?.let { kept ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = stringResource(R.string.shift_keep_cash),
                    color = OkColor.grayNatural,
                    fontSize = 14.sp,
                )
                Text(
                    text = String.format(Locale.US, "%.2f", kept),
                    color = OkColor.grayDark3,
                    fontSize = 14.sp,
                    fontFamily = dinFamily,
                )
            }
        }
    }
}
