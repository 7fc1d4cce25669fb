/*
 * Shows the shift's uncollected orders in the caller's column: their count as plain text, their
 * total through ShiftAmountRow, and a small gray hint line below.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.network.api.ShiftSummaryData
import cn.com.garmerio.psr_bar.ui.theme.OkColor

@Composable
internal fun ColumnScope.ShiftUncollectedContent(
    s: ShiftSummaryData,
) {
    // 未收款
    ShiftInfoRow(
        label = stringResource(R.string.shift_uncollected_count),
        value = s.uncollected_count.toString(),
    )
    ShiftAmountRow(
        label = stringResource(R.string.shift_uncollected_amount),
        value = s.uncollected_amount,
    )
    // The hint sits 4 dp below the amount row at 12 sp in the natural gray, the same small style
    // as the cash-check hint.
    Text(
        modifier = Modifier.padding(top = 4.dp),
        text = stringResource(R.string.shift_uncollected_hint),
        fontSize = 12.sp,
        color = OkColor.grayNatural,
    )
}
