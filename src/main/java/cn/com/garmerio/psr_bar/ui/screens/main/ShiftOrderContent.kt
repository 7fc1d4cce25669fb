/*
 * Lists a shift's order totals in the caller's column, all taken directly from one
 * ShiftSummaryData. The order count goes through ShiftInfoRow as plain text. The order amount and
 * each incoming-payment amount (cash, WeChat, Alipay, member balance, customer gift, recharge) go
 * through ShiftAmountRow.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.network.api.ShiftSummaryData

@Composable
internal fun ColumnScope.ShiftOrderContent(
    s: ShiftSummaryData,
) {
    // 订单
    ShiftInfoRow(
        label = stringResource(R.string.shift_order_count),
        value = s.order_count.toString(),
    )
    // Only the overall order amount passes bold = true, which sets it apart from the per-channel
    // breakdown rows below it.
    ShiftAmountRow(
        label = stringResource(R.string.shift_order_amount),
        value = s.order_amount,
        bold = true,
    )
    ShiftAmountRow(
        label = stringResource(R.string.shift_in_cash),
        value = s.in_cash,
    )
    ShiftAmountRow(
        label = stringResource(R.string.shift_in_wechat),
        value = s.in_wechat,
    )
    ShiftAmountRow(
        label = stringResource(R.string.shift_in_alipay),
        value = s.in_alipay,
    )
    ShiftAmountRow(
        label = stringResource(R.string.shift_in_member),
        value = s.in_member_balance,
    )
    ShiftAmountRow(
        label = stringResource(R.string.shift_in_gift),
        value = s.in_customer_gift,
    )
    ShiftAmountRow(
        label = stringResource(R.string.shift_in_recharge),
        value = s.in_recharge,
    )
}
