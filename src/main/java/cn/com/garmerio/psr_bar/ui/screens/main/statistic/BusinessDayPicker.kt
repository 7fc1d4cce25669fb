/*
 * A date chip and a month-grid dialog for picking one business day, plus a converter from epoch
 * milliseconds to a yyyy-MM-dd day string. The caller shows DateChip with the current day string
 * and opens DayPickerDialog from its click. The dialog hands back the chosen day as epoch millis,
 * which millisToBusinessDay turns back into the same day string. Every conversion between millis
 * and dates uses a fixed UTC+8 offset, so the two directions agree no matter what the device time
 * zone is.
 */
package cn.com.garmerio.psr_bar.ui.screens.main.statistic

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

/**
 * 营业日期选择相关组件。
 * - [DateChip]：日期选择按钮（点按钮打开 [DayPickerDialog]）
 * - [millisToBusinessDay]：将时间戳转换成营业日（yyyy-MM-dd）
 * - [DayPickerDialog]：营业日期选择器弹窗（可点击切换月份；可选日期为 [minMillis, maxMillis]）
 */

@Composable
fun DateChip(selectedDay: String, onClick: () -> Unit) {
    val today = remember { LocalDate.now().toString() }
    // A blank selection counts as today, so the chip starts in the highlighted "today" style
    // before any day has been picked.
    val isToday = selectedDay.isBlank() || selectedDay == today
    // This keeps the MM-dd tail of a yyyy-MM-dd string. For a blank selection it is empty, and the
    // label is then only the localized "today" text with no separator.
    val display = selectedDay.takeLast(5)
    val label =
        if (isToday) "${stringResource(R.string.today)}${if (display.isNotBlank()) " · " + display else ""}"
        else display
    val base = Modifier
        .height(36.dp)
        .clip(RoundedCornerShape(8.dp))
    // Today's chip gets a white fill with a carrot border and carrot content. Any other day gets a
    // gradient fill with white content, so a past day stands out as a non-default choice.
    val bg = if (isToday) base
        .background(OkColor.white)
        .border(1.5.dp, OkColor.carrot, RoundedCornerShape(8.dp))
    else base.background(OkColor.gradientPrimary)
    val content = if (isToday) OkColor.carrot else OkColor.white
    Row(
        modifier = bg.clickable(onClick = onClick).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painterResource(R.drawable.ic_calendar),
            null,
            modifier = Modifier.size(16.dp),
            tint = content
        )
        Spacer(Modifier.width(6.dp))
        Text(text = label, color = content, fontSize = 14.sp, maxLines = 1)
        Spacer(Modifier.width(4.dp))
        Text(text = "▾", color = content, fontSize = 12.sp)
    }
}

/**
 * This uses a fixed +8 offset rather than the device zone. For example, millis 0 (00:00 UTC)
 * becomes 08:00 and gives "1970-01-01", while 57,600,000 (16:00 UTC) becomes midnight of the next
 * day and gives "1970-01-02".
 */
fun millisToBusinessDay(millis: Long): String =
    Instant.ofEpochMilli(millis).atZone(ZoneOffset.of("+8")).toLocalDate().toString()

/**
 * Shows a modal month calendar that opens on initialDay, which must be ISO yyyy-MM-dd text because
 * LocalDate.parse reads it. Only days from min to max inclusive, taken as +8 dates, can be picked.
 * Confirming passes the selected day's +8 midnight in millis to onConfirm, and cancelling or
 * dismissing calls onDismiss.
 */
@Composable
fun DayPickerDialog(
    initialDay: String,
    minMillis: Long,
    maxMillis: Long,
    onDismiss: () -> Unit,
    onConfirm: (Long) -> Unit,
) {
    // The bounds are turned into +8 dates so the range check compares whole days and ignores the
    // time of day inside minMillis and maxMillis.
    val min = remember(minMillis) { Instant.ofEpochMilli(minMillis).atZone(ZoneOffset.of("+8")).toLocalDate() }
    val max = remember(maxMillis) { Instant.ofEpochMilli(maxMillis).atZone(ZoneOffset.of("+8")).toLocalDate() }
    val today = remember { LocalDate.now() }
    // The selection and the visible month are separate state, so paging to another month does not
    // change the selected day.
    var selected by remember { mutableStateOf(LocalDate.parse(initialDay)) }
    var viewMonth by remember { mutableStateOf(YearMonth.from(LocalDate.parse(initialDay))) }
    // For Chinese the header is a fixed Sunday-first list. Other locales take narrow names from
    // DayOfWeek.entries.
    val weekDays = remember {
        if (Locale.getDefault().language == "zh") listOf("日", "一", "二", "三", "四", "五", "六")
        else (listOf(DayOfWeek.SUNDAY) + DayOfWeek.entries.dropLast(1))
            .map { it.getDisplayName(TextStyle.NARROW, Locale.getDefault()) }
    }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.padding(horizontal = 60.dp, vertical = 24.dp),
            shape = RoundedCornerShape(28.dp),
            color = OkColor.white,
        ) {
            Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                // 标题 + 月份切换
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    // The back arrow is enabled only while the previous month is no earlier than
                    // min's month. Paging can therefore never reach a month with no selectable
                    // day.
                    MonthArrow(
                        label = "‹",
                        enabled = viewMonth.minusMonths(1) >= YearMonth.from(min)
                    ) { viewMonth = viewMonth.minusMonths(1) }
                    Spacer(Modifier.weight(1f))
                    Text(
                        text = viewMonth.format(
                            DateTimeFormatter.ofPattern(
                                if (Locale.getDefault().language == "zh") "yyyy 年 M 月" else "MMM yyyy",
                                Locale.getDefault()
                            )
                        ),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        color = OkColor.grayDark2,
                    )
                    Spacer(Modifier.weight(1f))
                    // The forward arrow is enabled only while the next month is no later than
                    // max's month.
                    MonthArrow(
                        label = "›",
                        enabled = viewMonth.plusMonths(1) <= YearMonth.from(max)
                    ) { viewMonth = viewMonth.plusMonths(1) }
                }
                Spacer(Modifier.height(12.dp))
                // 星期栏
                Row(modifier = Modifier.fillMaxWidth()) {
                    weekDays.forEach { d ->
                        Text(
                            text = d,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            color = OkColor.grayDark1,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                Spacer(Modifier.height(6.dp))
                // 日期网格
                val firstDay = viewMonth.atDay(1)
                val shift = firstDay.dayOfWeek.value % 7  // 周一..周六 → 1..6，周日 → 0
                val totalDays = viewMonth.lengthOfMonth()
                var week = 0
                // Rows keep coming until they cover the leading blanks plus the month's days. For
                // a 31-day month that starts on Wednesday, shift is 3, so weeks 0 through 4
                // render, giving 5 rows and 35 cells.
                while (week * 7 < totalDays + shift) {
                    Row(modifier = Modifier.fillMaxWidth()) {
                        for (dow in 0..6) {
                            // This maps a grid cell to a day of the month. With shift 3, week 0
                            // and column 3 give 0 + 3 - 3 + 1 = 1. Columns before it give zero or
                            // less and render as blanks.
                            val day = week * 7 + dow - shift + 1
                            if (day in 1..totalDays) {
                                val actual = viewMonth.atDay(day)
                                // A cell is enabled only inside the inclusive min..max range, so
                                // days outside it show grayed out and ignore taps.
                                DayCell(
                                    day = day,
                                    enabled = actual in min..max,
                                    selected = actual == selected,
                                    isToday = actual == today,
                                ) { selected = actual }
                            } else {
                                // Blank cells take the same 50 dp box and vertical padding as
                                // DayCell, so the columns stay lined up with the week header.
                                Spacer(Modifier.padding(vertical = 2.dp).size(50.dp))
                            }
                        }
                    }
                    week++
                }
                Spacer(Modifier.height(12.dp))
                // 底部按钮
                Row(modifier = Modifier.fillMaxWidth()) {
                    TextButton(onClick = onDismiss, modifier = Modifier.weight(1f)) {
                        Text(stringResource(R.string.cancel), color = OkColor.grayDark2)
                    }
                    // Converting the +8 midnight of the selected day means that
                    // millisToBusinessDay on the result gives back exactly the selected day
                    // string.
                    TextButton(
                        onClick = {
                            onConfirm(
                                selected.atStartOfDay()
                                    .toInstant(ZoneOffset.of("+8"))
                                    .toEpochMilli()
                            )
                        },
                        modifier = Modifier.weight(1f),
                    ) {
                        Text(stringResource(R.string.ok), color = OkColor.carrot, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/** 日期格：选中为渐变底，今天为描边，不可选时置灰且不可点击。 */
@Composable
private fun DayCell(day: Int, enabled: Boolean, selected: Boolean, isToday: Boolean, onClick: () -> Unit) {
    val base = Modifier
        .padding(vertical = 2.dp)
        .size(50.dp)
        .clip(RoundedCornerShape(12.dp))
    // Selected wins over today, so a selected today shows the gradient and not the border.
    val bg = if (selected) base.background(OkColor.gradientPrimary)
    else if (isToday) base.background(OkColor.white)
        .border(1.5.dp, OkColor.carrot, RoundedCornerShape(12.dp))
    else base
    // A disabled cell gets no clickable modifier at all, so it gives no ripple and no callback.
    Box(
        modifier = bg.then(if (enabled) Modifier.clickable { onClick() } else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = day.toString(),
            fontSize = 17.sp,
            fontFamily = dinFamily,
            fontWeight = if (selected || isToday) FontWeight.Bold else FontWeight.Normal,
            color = when {
                // Text color follows a set order. Selected is white on the gradient; otherwise
                // disabled gray wins over today's carrot, so a disabled today still looks
                // unavailable.
                selected -> OkColor.white
                !enabled -> OkColor.grayLight1
                isToday -> OkColor.carrot
                else -> OkColor.grayDark2
            },
        )
    }
}

/** 月份切换箭头（‹ / ›）。不可用时置灰且不可点击。 */
@Composable
private fun MonthArrow(label: String, enabled: Boolean, onClick: () -> Unit) {
    val color = if (enabled) OkColor.grayDark2 else OkColor.grayLight1
    val base = Modifier
        .size(56.dp)
        .clip(CircleShape)
        .background(OkColor.grayLight5)
    // A disabled arrow stays the same size and shape but gets no click handler, and its label is
    // drawn in a lighter gray.
    val mod = if (enabled) base.clickable(onClick = onClick) else base
    Text(
        text = label,
        modifier = mod.wrapContentSize(Alignment.Center),
        color = color,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
}
