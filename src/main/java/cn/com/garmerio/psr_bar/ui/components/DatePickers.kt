/*
 * Two stateless Compose dialogs, one for picking a day and one for picking a month, both using
 * zero-based months as java.util.Calendar does. Neither dialog stores a year or month of its own.
 * Every navigation button only reports a proposed year and month through a callback, and the
 * dialog moves only after the caller recomposes it with those new values. Both emit nothing when
 * show is false, so the caller controls visibility by flipping that flag. Both also force
 * left-to-right layout around their lower content, so that part is not mirrored under
 * right-to-left locales.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import java.util.Calendar

/**
 * 日选择对话框
 */
@Composable
fun CommonDatePickerDialog(
    show: Boolean,
    onDismiss: () -> Unit,
    initialYear: Int,
    initialMonth: Int,
    selectedDay: Int,
    currentMaxYear: Int,
    currentMaxMonth: Int,
    onDateSelected: (year: Int, month: Int, day: Int) -> Unit,
    onYearMonthChanged: (year: Int, month: Int) -> Unit
) {
    if (!show) return
    // Tapping outside the dialog or pressing back calls onDismiss; closing the dialog is left to
    // the caller, which must then pass show as false.
    Dialog(onDismissRequest = onDismiss) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(OkColor.white)
                .padding(24.dp)
                .width(380.dp)
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = stringResource(R.string.on_day),
                    modifier = Modifier.padding(bottom = 16.dp),
                    fontSize = 18.sp
                )

                // 顶部标题和左右+-控件
                Row(
                    modifier = Modifier.padding(bottom = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Stepping back a year keeps the month unchanged and is always reported, since
                    // no lower bound is checked.
                    TextButton(onClick = { onYearMonthChanged(initialYear - 1, initialMonth) }) {
                        decreaseYearLabel()
                    }
                    // Wraps January to the previous December, for example year 2024 month 0
                    // becomes year 2023 month 11.
                    TextButton(onClick = {
                        var newYear = initialYear
                        var newMonth = initialMonth - 1
                        if (newMonth < 0) {
                            newYear -= 1
                            newMonth = 11
                        }
                        onYearMonthChanged(newYear, newMonth)
                    }) {
                        decreaseMonthLabel()
                    }
                    // Adds one to the zero-based month for display, so month 0 is shown as 1.
                    Text(
                        text = "${stringResource(R.string.year)} $initialYear ${stringResource(R.string.month)} ${initialMonth + 1}",
                        modifier = Modifier.padding(horizontal = 16.dp), fontSize = 18.sp
                    )
                    // Wraps December into January of the next year, then reports only if the
                    // result is not later than currentMaxYear and currentMaxMonth. With a maximum
                    // of 2024 and month 5, month 4 moves to 5, but from month 5 the computed 2024
                    // and 6 is dropped and the tap does nothing.
                    TextButton(onClick = {
                        var newYear = initialYear
                        var newMonth = initialMonth + 1
                        if (newMonth > 11) {
                            newYear += 1
                            newMonth = 0
                        }
                        if (newYear < currentMaxYear || (newYear == currentMaxYear && newMonth <= currentMaxMonth)) {
                            onYearMonthChanged(newYear, newMonth)
                        }
                    }) {
                        increaseMonthLabel()
                    }
                    // Compares only the year against currentMaxYear and passes the month through
                    // unchanged, so 2023 month 10 with a maximum of 2024 month 5 is reported as
                    // 2024 month 10.
                    TextButton(onClick = {
                        val newYear = initialYear + 1
                        if (newYear <= currentMaxYear) {
                            onYearMonthChanged(newYear, initialMonth)
                        }
                    }) {
                        increaseYearLabel()
                    }
                }

                // Forces left-to-right layout for the day content whatever the locale direction
                // is.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    commonDatePickerDialogContent2(
                        initialYear,
                        initialMonth,
                        selectedDay,
                        onDateSelected,
                        onDismiss
                    )
                }

                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    // Receives the same year, month, selected day and callbacks as the content
                    // above, with onDismiss moved to the first argument.
                    commonDatePickerDialogContent3(
                        onDismiss,
                        initialYear,
                        initialMonth,
                        selectedDay,
                        onDateSelected
                    )
                }
            }
        }
    }
}

/**
 * 月选择对话框
 */
@Composable
fun CommonMonthPickerDialog(
    show: Boolean,
    onDismiss: () -> Unit,
    currentMaxYear: Int,
    selectedYear: Int,
    selectedMonth: Int,
    onMonthSelected: (year: Int, month: Int) -> Unit
) {
    // Like the day dialog, this one emits nothing while hidden and reports every change through
    // callbacks instead of holding state.
    if (!show) return
    Dialog(onDismissRequest = onDismiss) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(OkColor.white)
                .padding(24.dp)
                .width(320.dp)
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = stringResource(R.string.select_month),
                    modifier = Modifier.padding(bottom = 16.dp),
                    fontSize = 18.sp
                )

                // 年份切换
                Row(
                    modifier = Modifier.padding(bottom = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Year navigation reuses onMonthSelected, keeping the selected month where the
                    // grid allows it, so the caller gets a selection on every step. Only a tap on
                    // a month cell also calls onDismiss. Going back stops at 2020.
                    TextButton(onClick = {
                        if (selectedYear > 2020) {
                            onMonthSelected(selectedYear - 1, selectedMonth)
                        }
                    }) {
                        decreaseYearLabelMonth()
                    }
                    Text(text = "${selectedYear}年", modifier = Modifier.padding(horizontal = 16.dp), fontSize = 20.sp)
                    // Going forward stops at currentMaxYear. Into the current year the month
                    // comes back to the last one that the grid below lets be picked; in January
                    // there is none, and the year stays.
                    TextButton(onClick = {
                        val now = Calendar.getInstance()
                        val lastMonth = if (selectedYear + 1 == now.get(Calendar.YEAR)) now.get(Calendar.MONTH) - 1 else 11
                        if (selectedYear < currentMaxYear && lastMonth >= 0) {
                            onMonthSelected(selectedYear + 1, minOf(selectedMonth, lastMonth))
                        }
                    }) {
                        increaseYearLabelMonth()
                    }
                }

                // 月份选择（3行4列）
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Reads the device clock on each recomposition to work out which months of the
                    // current year are greyed out.
                    val current = Calendar.getInstance()
                    val currentYear = current.get(Calendar.YEAR)
                    val currentMonth = current.get(Calendar.MONTH)
                    val isCurrentYear = selectedYear == currentYear
                    // Three rows of four cells cover the twelve zero-based months.
                    repeat(3) { row ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.Top
                        ) {
                            // The month index is row times four plus column, for example row 2
                            // column 3 gives 11, shown as 12.
                            repeat(4) { col ->
                                val month = row * 4 + col
                                val isSelected = month == selectedMonth
                                // 当是当前年份且月份大于或等于当前月时，灰色不可点击
                                val isDisabled = isCurrentYear && (month >= currentMonth)
                                // Selection is checked before the disabled state, so a selected
                                // month inside the disabled range still gets the highlight colour
                                // but stays unclickable.
                                val colorBg = when {
                                    isSelected -> OkColor.carrot
                                    isDisabled -> OkColor.grayLight4
                                    else -> Color.Transparent
                                }
                                val colorText = when {
                                    isSelected -> OkColor.white
                                    isDisabled -> OkColor.grayLight2
                                    else -> OkColor.black
                                }
                                // A disabled cell ignores taps. An enabled cell first reports the
                                // chosen year and month, then asks the caller to dismiss the
                                // dialog.
                                Box(
                                    modifier = Modifier
                                        .size(60.dp)
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(colorBg)
                                        .clickable(
                                            enabled = !isDisabled,
                                            onClick = {
                                                onMonthSelected(selectedYear, month)
                                                onDismiss()
                                            }
                                        ),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Shows the one-based month number followed by the localized
                                    // month word.
                                    Text(
                                        text = "${month + 1}- ${stringResource(R.string.month)}",
                                        color = colorText, fontFamily = dinFamily
                                    )
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                }
                Spacer(modifier = Modifier.height(32.dp))
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    // The footer receives the dismiss and selection callbacks along with the
                    // currently selected year and month, again laid out left to right.
                    commonMonthPickerDialogContent3(onDismiss, onMonthSelected, selectedYear, selectedMonth)
                }
            }
        }
    }
}

// The arrow labels of both dialogs' navigation buttons, drawn by the singleton lambdas.
@Composable
private fun RowScope.decreaseYearLabel() = DatePickersArrowLabels.lambda_1(this)

@Composable
private fun RowScope.decreaseMonthLabel() = DatePickersArrowLabels.lambda_2(this)

@Composable
private fun RowScope.increaseMonthLabel() = DatePickersArrowLabels.lambda_3(this)

@Composable
private fun RowScope.increaseYearLabel() = DatePickersArrowLabels.lambda_4(this)

@Composable
private fun RowScope.decreaseYearLabelMonth() = DatePickersArrowLabels.lambda_5(this)

@Composable
private fun RowScope.increaseYearLabelMonth() = DatePickersArrowLabels.lambda_6(this)

/**
 * The day grid of the date dialog: the days of the viewed month in rows of seven. As in the month
 * dialog, a tap on an enabled day reports it and then asks the caller to dismiss the dialog. In the
 * current month only the days up to yesterday can be chosen, and later months none.
 */
@Composable
private fun commonDatePickerDialogContent2(
    initialYear: Int,
    initialMonth: Int,
    selectedDay: Int,
    onDateSelected: (year: Int, month: Int, day: Int) -> Unit,
    onDismiss: () -> Unit
) {
    val monthCal = Calendar.getInstance().apply { set(initialYear, initialMonth, 1) }
    val daysInMonth = monthCal.getActualMaximum(Calendar.DAY_OF_MONTH)
    val today = Calendar.getInstance()
    val todayYear = today.get(Calendar.YEAR)
    val todayMonth = today.get(Calendar.MONTH)
    val isCurrentMonth = initialYear == todayYear && initialMonth == todayMonth
    val isFutureMonth = initialYear > todayYear || (initialYear == todayYear && initialMonth > todayMonth)
    Column(modifier = Modifier.fillMaxWidth()) {
        (1..daysInMonth).chunked(7).forEach { week ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                for (col in 0 until 7) {
                    val day = week.getOrNull(col)
                    if (day == null) {
                        Spacer(modifier = Modifier.size(44.dp))
                        continue
                    }
                    val isSelected = day == selectedDay
                    val isDisabled = isFutureMonth || (isCurrentMonth && day >= today.get(Calendar.DAY_OF_MONTH))
                    val colorBg = when {
                        isSelected -> OkColor.carrot
                        isDisabled -> OkColor.grayLight4
                        else -> Color.Transparent
                    }
                    val colorText = when {
                        isSelected -> OkColor.white
                        isDisabled -> OkColor.grayLight2
                        else -> OkColor.black
                    }
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(colorBg)
                            .clickable(
                                enabled = !isDisabled,
                                onClick = {
                                    onDateSelected(initialYear, initialMonth, day)
                                    onDismiss()
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = "$day", color = colorText, fontFamily = dinFamily)
                    }
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
        }
    }
    Spacer(modifier = Modifier.height(24.dp))
}

// The footers: the date dialog's Cancel and Confirm row, and the month dialog's.
@Composable
private fun commonDatePickerDialogContent3(
    onDismiss: () -> Unit,
    initialYear: Int,
    initialMonth: Int,
    selectedDay: Int,
    onDateSelected: (year: Int, month: Int, day: Int) -> Unit
) = CommonDatePickerDialogButtons(onDismiss, initialYear, initialMonth, selectedDay, onDateSelected)

@Composable
private fun commonMonthPickerDialogContent3(
    onDismiss: () -> Unit,
    onMonthSelected: (year: Int, month: Int) -> Unit,
    selectedYear: Int,
    selectedMonth: Int
) = CommonMonthPickerButtons(onDismiss, onMonthSelected, selectedYear, selectedMonth)()
