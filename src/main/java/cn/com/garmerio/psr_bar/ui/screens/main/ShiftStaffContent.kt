/*
 * Shows the shift's staff name, start time and end time as three labelled ShiftInfoRow lines in
 * the caller's column, read straight from the ShiftSummaryReply.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.network.api.ShiftSummaryReply

@Composable
internal fun ColumnScope.ShiftStaffContent(
    summary: ShiftSummaryReply,
) {
    ShiftInfoRow(
        label = stringResource(R.string.shift_staff),
        value = summary.staff_name_zh,
    )
    // take(19) keeps at most the first 19 characters, and shorter strings show whole.
    ShiftInfoRow(
        label = stringResource(R.string.shift_start),
        value = summary.shift_start.take(19),
    )
    ShiftInfoRow(
        label = stringResource(R.string.shift_end),
        value = summary.shift_end.take(19),
    )
}
