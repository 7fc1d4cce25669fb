/*
 * Shows a rounded white card with a date label and a two-tab switch between daily and monthly
 * statistics, laid out as a column or a row depending on orientation. Selections are held in
 * remembered int states: year, month and day for daily mode, and year and month for monthly mode.
 * Months are 0-based, as in Calendar. A LaunchedEffect rebuilds the label whenever any selection
 * or the tab changes. Tapping the label opens the date or month dialog for the current tab. The
 * parent hears of changes through onDateSelected only when a tab is tapped or a dialog confirms,
 * not on first composition.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import java.util.Calendar

/**
 * 日期选择卡片组件
 *
 * 提供按日期选择和按月选择两种模式，并可在水平/垂直布局之间切换。
 */
@Composable
fun MoneyStatisticDateCard(
    modifier: Modifier = Modifier,
    onDateClick: () -> Unit = {},
    /** 布局方向 */
    orientation: LayoutOrientation = LayoutOrientation.VERTICAL,
    /** 日期选择回调，参数为选中的 SelectedDate */
    onDateSelected: (SelectedDate) -> Unit = {}
) {
    // 统计维度(0: 按日期, 1: 按月)
    val selectedTimeTab = remember { mutableIntStateOf(0) }
    
    // 获取当前上下文
    val context = LocalContext.current
    
    // 获取当前日期，用于计算默认选择
    val calendar = Calendar.getInstance()
    // Read before the possible add below, so currentYear and currentMonth always describe today
    // even when the default falls in the previous month; the date dialog receives these values.
    val currentYear = calendar.get(Calendar.YEAR)
    // Calendar.MONTH is 0-based (0 to 11), which is why every label adds 1.
    val currentMonth = calendar.get(Calendar.MONTH)
    // Day of month is 1-based, so a value of 1 is the only case where yesterday lies in another
    // month.
    val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
    
    // 设置昨天为默认日期
    val (defaultDateYear, defaultDateMonth, defaultDateDay) = if (currentDay > 1) {
        // 如果当前日期大于1号，直接减一天
        Triple(currentYear, currentMonth, currentDay - 1)
    } else {
        // 如果当前日期是1号，则获取上个月最后一天
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        // After adding -1 day to the 1st, Calendar rolls back the month and, from January, the
        // year. For example, on March 1 it gives the last day of February, and from January it
        // gives December of the prior year.
        Triple(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }
    
    // 按日期统计状态
    val selectedDateYear = remember { mutableIntStateOf(defaultDateYear) }
    // remember keeps only the first computed default, so later recompositions (and their fresh
    // Calendar reads) never reset a date the user picked.
    val selectedDateMonth = remember { mutableIntStateOf(defaultDateMonth) }
    // Together these three states are the daily selection that is sent as SelectedDate.Daily.
    val selectedDateDay = remember { mutableIntStateOf(defaultDateDay) }
    // Year and month shown while browsing the date dialog, kept apart from the confirmed date.
    val browseDateYear = remember { mutableIntStateOf(defaultDateYear) }
    val browseDateMonth = remember { mutableIntStateOf(defaultDateMonth) }
    
    // 获取当前年份和月份，用于计算上个月
    val calendarForMonth = Calendar.getInstance()
    // A separate Calendar instance is used because the first one may already have been moved back
    // one day.
    val currentYearForMonth = calendarForMonth.get(Calendar.YEAR)
    // 0-based, like currentMonth.
    val currentMonthForMonth = calendarForMonth.get(Calendar.MONTH)
    
    // 设置上个月为默认
    val (defaultMonthYear, defaultMonthMonth) = if (currentMonthForMonth > 0) {
        // Any month after January steps back by one within the same year, for example 5 becomes 4.
        Pair(currentYearForMonth, currentMonthForMonth - 1)
    } else {
        // From January (0) the previous month is December (11) of the prior year.
        Pair(currentYearForMonth - 1, 11) // 上一年12月
    }
    
    // 确保使用上个月作为初始状态
    val selectedMonthYear = remember { mutableIntStateOf(defaultMonthYear) }
    // With selectedMonthYear, these are the monthly selection sent as SelectedDate.Monthly.
    val selectedMonthMonth = remember { mutableIntStateOf(defaultMonthMonth) }
    
    // 日期选择弹窗状态
    val showDatePicker = remember { mutableStateOf(false) }
    
    // 月份选择弹窗状态
    val showMonthPicker = remember { mutableStateOf(false) }
    
    // 选中的日期状态（用于更新UI）
    val selectedDateText = remember { mutableStateOf("") }
    
    // 更新日期显示的辅助函数
    fun updateDateText() {
        // Daily mode gives year-month-day and monthly mode gives year-month, both with the month
        // shifted to 1-based and no zero padding. For example, month 0 and day 5 give "…-1-5".
        selectedDateText.value = if (selectedTimeTab.intValue == 0) {
            "${selectedDateYear.intValue}-${selectedDateMonth.intValue + 1}-${selectedDateDay.intValue}"
        } else {
            "${selectedMonthYear.intValue}-${selectedMonthMonth.intValue + 1}"
        }
    }

    
    // 首次组合时更新日期文本
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // selectedDateText starts as an empty string, so the label is blank until this effect has
        // run after the first composition.
        updateDateText()
    }
    
    // 监听日期和统计维度变化更新日期文本
    androidx.compose.runtime.LaunchedEffect(
        selectedDateYear.intValue,
        selectedDateMonth.intValue,
        selectedDateDay.intValue,
        selectedMonthYear.intValue,
        selectedMonthMonth.intValue,
        selectedTimeTab.intValue
    ) {
        // Restarts whenever any key changes. Months browsed in the open date dialog are kept
        // apart and do not change these keys.
        updateDateText()
    }
    
    // 根据orientation选择不同的布局
    when (orientation) {
        // Vertical mode fills the available height and stacks the label above the tabs.
        LayoutOrientation.VERTICAL -> {
            // 竖屏布局：日期在上，维度在下
            Column(
                modifier = modifier
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(16.dp))
                    .background(OkColor.white),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 日期显示（与维度选项保持间距）
                Text(
                    text = selectedDateText.value,
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .width(180.dp) // 设置合适宽度
                        .clip(RoundedCornerShape(8.dp))
                        .clickable {
                            // Tab 0 opens the day picker. Any other tab value opens the month
                            // picker.
                            if (selectedTimeTab.intValue == 0) {
                                showDatePicker.value = true
                            } else {
                                showMonthPicker.value = true
                            }
                            // The parent is notified only after the dialog flag is set, and
                            // onDateClick carries no date.
                            onDateClick()
                        }
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    fontSize = 24.sp,
                    fontFamily = dinFamily,
                    textAlign = TextAlign.Center
                )
                
                // Fixed gap between the label and the tabs.
                Spacer(modifier = Modifier.height(16.dp))
                
                // 统计维度（居中）
                TabsRow(
                    selectedTab = selectedTimeTab.intValue,
                    onTabSelected = { 
                        selectedTimeTab.intValue = it
                        // 切换统计维度时更新父组件数据
                        if (it == 0) {
                            // Re-reports the stored daily selection when switching tabs, so the
                            // parent receives the current date even if the user never opens a
                            // dialog. Tapping the already-selected tab also fires the callback
                            // again.
                            onDateSelected(SelectedDate.Daily(
                                selectedDateYear.intValue,
                                selectedDateMonth.intValue,
                                selectedDateDay.intValue
                            ))
                        } else if (it == 1) {
                            // Reports the stored month selection, which defaults to the previous
                            // month.
                            onDateSelected(SelectedDate.Monthly(
                                selectedMonthYear.intValue,
                                selectedMonthMonth.intValue
                            ))
                        }
                    }
                )
                
                // Bottom gap that balances the label's top padding.
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
        
        // Horizontal mode fills the width and places the label to the left of the tabs.
        LayoutOrientation.HORIZONTAL -> {
            // 横屏布局：日期在左，维度在右
            Row(
                modifier = modifier
                    .fillMaxWidth() // 横屏模式填满宽度
                    .clip(RoundedCornerShape(16.dp))
                    .background(OkColor.white),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 日期显示
                Text(
                    text = selectedDateText.value,
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .width(180.dp) // 设置合适宽度
                        .clip(RoundedCornerShape(8.dp))
                        .clickable {
                            // Same dialog choice as in the vertical layout, and both branches must
                            // stay in step.
                            if (selectedTimeTab.intValue == 0) {
                                showDatePicker.value = true
                            } else {
                                showMonthPicker.value = true
                            }
                            onDateClick()
                        }
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    fontSize = 24.sp,
                    fontFamily = dinFamily,
                    textAlign = TextAlign.Center
                )
                
                // Horizontal gap between the label and the tabs.
                Spacer(modifier = Modifier.width(16.dp))
                
                // 统计维度
                TabsRow(
                    selectedTab = selectedTimeTab.intValue,
                    onTabSelected = { 
                        selectedTimeTab.intValue = it
                        // 切换统计维度时更新父组件数据
                        if (it == 0) {
                            // Mirrors the vertical branch. An edit to one tab handler must be
                            // repeated here.
                            onDateSelected(SelectedDate.Daily(
                                selectedDateYear.intValue,
                                selectedDateMonth.intValue,
                                selectedDateDay.intValue
                            ))
                        } else if (it == 1) {
                            // Mirrors the vertical monthly report.
                            onDateSelected(SelectedDate.Monthly(
                                selectedMonthYear.intValue,
                                selectedMonthMonth.intValue
                            ))
                        }
                    }
                )
                
                // Trailing gap that matches the label's start padding.
                Spacer(modifier = Modifier.width(16.dp))
            }
        }
    }
    
    // 日期选择弹窗
    CommonDatePickerDialog(
        show = showDatePicker.value,
        onDismiss = {
            showDatePicker.value = false
            browseDateYear.intValue = selectedDateYear.intValue
            browseDateMonth.intValue = selectedDateMonth.intValue
        },
        initialYear = browseDateYear.intValue,
        initialMonth = browseDateMonth.intValue,
        selectedDay = selectedDateDay.intValue,
        currentMaxYear = currentYear,
        currentMaxMonth = currentMonth,
        onDateSelected = { year, month, day ->
            selectedDateYear.intValue = year
            selectedDateMonth.intValue = month
            selectedDateDay.intValue = day
            browseDateYear.intValue = year
            browseDateMonth.intValue = month
            // 更新日期选择
            onDateSelected(SelectedDate.Daily(year, month, day))
        },
        onYearMonthChanged = { year, month ->
            browseDateYear.intValue = year
            browseDateMonth.intValue = month
        }
    )
    
    // 月份选择弹窗
    CommonMonthPickerDialog(
        show = showMonthPicker.value,
        onDismiss = { showMonthPicker.value = false },
        currentMaxYear = currentYearForMonth,
        selectedYear = selectedMonthYear.intValue,
        selectedMonth = selectedMonthMonth.intValue,
        onMonthSelected = { year, month ->
            selectedMonthYear.intValue = year
            selectedMonthMonth.intValue = month
            // 更新月份选择
            onDateSelected(SelectedDate.Monthly(year, month))
        }
    )
}

/**
 * Pill-shaped switch with two tabs whose indices 0 and 1 match selectedTimeTab's values, so the
 * order here defines daily versus monthly. It only reports taps and holds no state of its own.
 */
@Composable
private fun TabsRow(selectedTab: Int, onTabSelected: (Int) -> Unit) {
    // The grey rounded background shows around and between the tabs.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(24.dp))
            .background(OkColor.grayLight5),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Index 0 is the daily tab.
        TimeStatisticTab(
            stringResource(R.string.select_date),
            selectedTab == 0,
            { onTabSelected(0) }
        )
        // 8dp gap where the grey background shows between the tabs.
        Spacer(modifier = Modifier.width(8.dp))
        // Index 1 is the monthly tab.
        TimeStatisticTab(
            stringResource(R.string.statistic_by_month),
            selectedTab == 1,
            { onTabSelected(1) }
        )
    }
}

/**
 * Draws one tab. When selected it has a carrot background with white text, and otherwise a
 * transparent background with black text. The clip comes before clickable so the press ripple
 * stays inside the rounded shape.
 */
@Composable
private fun TimeStatisticTab(text: String, selected: Boolean, onClick: () -> Unit) {
    // Padding is applied after clickable, so the padded area also accepts taps.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(24.dp))
            .background(if (selected) OkColor.carrot else Color.Transparent)
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // The text color flips with the selection so it stays readable on the colored background.
        Text(
            text = text,
            color = if (selected) OkColor.white else OkColor.black,
            fontSize = 14.sp
        )
    }
}
