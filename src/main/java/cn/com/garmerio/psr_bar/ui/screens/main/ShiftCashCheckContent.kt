/*
 * Lets staff enter handover cash and kept cash and shows how their total compares with the
 * expected drawer cash. The caller owns both text states, and they change on every keystroke. Each
 * recomposition therefore re-parses them and recomputes the difference from the summary's cash
 * intake and the previous kept cash.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.network.api.ShiftSummaryReply
import cn.com.garmerio.psr_bar.ui.theme.OkColor

@Composable
internal fun ColumnScope.ShiftCashCheckContent(
    prevKeep: Double?,
    summary: ShiftSummaryReply,
    handoverCashText: MutableState<String>,
    keepCashText: MutableState<String>,
) {
    Text(
        text = stringResource(R.string.shift_cash_check_hint),
        fontSize = 12.sp,
        color = OkColor.grayNatural,
    )
    Spacer(modifier = Modifier.height(8.dp))
    // 两个输入框水平排列
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both fields take weight(1f), so they split the row evenly with 16 dp between them.
        CashInputField(
            value = handoverCashText.value,
            onValueChange = { handoverCashText.value = it },
            label = stringResource(R.string.shift_handover_cash),
            placeholder = stringResource(R.string.shift_cash_input_hint),
            modifier = Modifier.weight(1f),
        )
        CashInputField(
            value = keepCashText.value,
            onValueChange = { keepCashText.value = it },
            label = stringResource(R.string.shift_keep_cash),
            placeholder = stringResource(R.string.shift_keep_cash_hint),
            modifier = Modifier.weight(1f),
        )
    }
    // 显示差异
    val handoverCashCheckValue = handoverCashText.value.toDoubleOrNull()
    val keepCashCheckValue = keepCashText.value.toDoubleOrNull()
    // A field that does not parse as a number counts as 0, and the result line is hidden only when
    // neither field parses.
    if (handoverCashCheckValue != null || keepCashCheckValue != null) {
        val inputTotal = (handoverCashCheckValue ?: 0.0) + (keepCashCheckValue ?: 0.0)
        val prevKeepVal = prevKeep ?: 0.0
        // Example: handover 500 plus keep 200 gives 700; with in_cash 600 and prevKeep 100, diff
        // is 0 and shows as even.
        val diff = inputTotal - summary.summary.in_cash - prevKeepVal
        // A difference of at most 0.004 either way counts as even, while larger ones are shown
        // with two decimals and a shortage is shown as a positive number.
        val diffText = when {
            diff > 0.004 -> stringResource(
                R.string.shift_cash_over,
                String.format("%.2f", diff),
            )

            diff < -0.004 -> stringResource(
                R.string.shift_cash_short,
                String.format("%.2f", -diff),
            )

            else -> stringResource(R.string.shift_cash_even)
        }
        // Only a shortage is red; even and over both use the dark green.
        Text(
            modifier = Modifier.padding(top = 6.dp),
            text = diffText,
            fontSize = 14.sp,
            color = if (diff < -0.004) OkColor.redDark else OkColor.greenDark,
        )
    }
}
