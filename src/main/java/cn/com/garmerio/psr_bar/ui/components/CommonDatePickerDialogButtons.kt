/*
 * Draws the button row of a date picker dialog. Cancel only closes the dialog. Confirm turns the
 * viewed year, month and selected day into a date no later than yesterday, reports it and then
 * closes the dialog. Months are Calendar's zero-based values, so initialMonth goes straight into
 * Calendar.set and the month passed to onDateSelected is zero-based too.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import java.util.Calendar

/**
 * Keeps no state of its own; the caller's values are read when Confirm is tapped, not when the row
 * is composed.
 */
@Composable
internal fun CommonDatePickerDialogButtons(
    onDismiss: () -> Unit,
    initialYear: Int,
    initialMonth: Int,
    selectedDay: Int,
    onDateSelected: (Int, Int, Int) -> Unit
) {
    // Both buttons fill this 48dp height and sit at the right edge because of Arrangement.End.
    Row(
        modifier = Modifier.fillMaxWidth().height(48.dp), horizontalArrangement = Arrangement.End
    ) {
        // Cancel button
        Box(
            modifier = Modifier.fillMaxHeight().clip(RoundedCornerShape(8.dp))
                .background(OkColor.gradientSecondary).clickable { onDismiss() },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.cancel),
                color = OkColor.white,
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = 32.dp)
            )

        }

        Spacer(modifier = Modifier.width(16.dp))

        // Confirm button
        Box(
            modifier = Modifier.fillMaxHeight().clip(RoundedCornerShape(8.dp))
                .background(OkColor.gradientPrimary).clickable {
                    // Last selectable day of the viewed month
                    val monthCal = Calendar.getInstance().apply {
                        set(initialYear, initialMonth, 1)
                    }
                    // getActualMaximum accounts for month length and leap years, so February of a
                    // leap year gives 29.
                    var maxDaysInMonth = monthCal.getActualMaximum(Calendar.DAY_OF_MONTH)

                    // Current month: can select up to yesterday (today - 1)
                    val today = Calendar.getInstance()
                    // Only the current month is capped here; earlier months keep their full
                    // length.
                    if (initialYear == today.get(Calendar.YEAR) && initialMonth == today.get(
                            Calendar.MONTH
                        )
                    ) {
                        // If today is the 15th, the cap becomes 14; on the 1st it becomes 0, which
                        // the next step handles.
                        maxDaysInMonth = today.get(Calendar.DAY_OF_MONTH) - 1  // Yesterday
                    }

                    // A cap below 1 means no day of the viewed month can be chosen, so the date
                    // falls back to the last day of the previous month. Adding -1 month to January
                    // rolls over to December of the prior year.
                    val dateToConfirm = if (maxDaysInMonth < 1) {
                        // Today is the 1st, can't select anything this month - use previous month's last day
                        val previousMonth = Calendar.getInstance().apply {
                            set(
                                initialYear,
                                initialMonth,
                                1
                            ); add(Calendar.MONTH, -1)
                        }
                        Triple(
                            previousMonth.get(Calendar.YEAR),
                            previousMonth.get(Calendar.MONTH),
                            previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH)
                        )
                    } else {
                        // Use current selected day, but ensure it's within the allowed range
                        val validSelectedDay = selectedDay.coerceIn(1, maxDaysInMonth)
                        // coerceIn pulls the day into 1..cap: a selected 20 with a cap of 14
                        // becomes 14, and 0 becomes 1.
                        Triple(initialYear, initialMonth, validSelectedDay)
                    }

                    // Call onDateSelected with the confirmed date
                    val (year, month, day) = dateToConfirm
                    onDateSelected(year, month, day)
                    // Runs after onDateSelected, so the caller receives the date before the dialog
                    // closes.
                    onDismiss()
                }, contentAlignment = Alignment.Center
        ) {
            // Uses the same style and padding as the Cancel label so both buttons match.
            Text(
                text = stringResource(R.string.confirm),
                color = OkColor.white,
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = 32.dp)
            )
        }
    }
}
