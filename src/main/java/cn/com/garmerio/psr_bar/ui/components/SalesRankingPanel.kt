/*
 * Draws a white rounded bar where the user picks how a sales ranking is sorted and which day or
 * month it covers. SalesRankingPanel keeps the highlighted sort index in remembered state and
 * draws two TimeRangeButton chips tied to indices 0 and 1. Clicks on those chips go to
 * RankingPanelAction. Dates picked in MoneyStatisticDateCard are formatted as strings and sent
 * through the same action. The sortIndex parameter sets the first selection and can later override
 * the user's choice.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.vm.main.StatisticContract

/**
 * Sales ranking panel with sort buttons and a date picker card.
 *
 * @param action [action] interface for sorting and date selection
 * @param modifier [modifier] modifier for layout customization
 * @param state [state] statistic screen state
 * @param onDateClick [onDateClick] callback when the date card icon is clicked
 * @param sortIndex [sortIndex] initial sort index; a negative value keeps the current selection
 */
@Composable
fun SalesRankingPanel(
    action: RankingPanelAction,
    modifier: Modifier,
    state: StatisticContract.State,
    onDateClick: (Int) -> Unit,
    sortIndex: Int = -1
) {
    // The highlight starts at sortIndex when it is non-negative, otherwise at 0 (amount). Because
    // remember has no key, a later change to sortIndex does not reset this value by itself; the
    // effect below handles that.
    var selectedSortIndex by remember { mutableIntStateOf(if (sortIndex >= 0) sortIndex else 0) }
    // The effect reruns whenever sortIndex changes, so a new non-negative value from the caller
    // moves the highlight. A value of -1 leaves whatever the user last clicked.
    LaunchedEffect(sortIndex) {
        if (sortIndex >= 0) {
            selectedSortIndex = sortIndex
        }
    }
    // This one spacing value sets the bar's corner radius, its horizontal padding and the gaps
    // between the row's children.
    val spacing = 16.dp

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .height(80.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(spacing))
                .background(OkColor.white)
                .padding(horizontal = spacing, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.CenterVertically
        ) {

            Text(text = stringResource(R.string.sort_by))

            // The index is set before the action is called, so the highlight moves in the same
            // click. A chip that is already selected ignores taps, so the action never fires twice
            // for the same order.
            TimeRangeButton(
                text = stringResource(R.string.sort_by_amount),
                selected = (selectedSortIndex == 0),
                onClick = {
                    selectedSortIndex = 0
                    action.onSortByAmount()
                }
            )
            TimeRangeButton(
                text = stringResource(R.string.sort_by_quantity),
                selected = (selectedSortIndex == 1),
                onClick = {
                    selectedSortIndex = 1
                    action.onSortByQuantity()
                }
            )
            Spacer(Modifier.width(spacing))

            // The icon click always passes the fixed value 4 to onDateClick, whatever the card
            // shows.
            MoneyStatisticDateCard(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(horizontal = 0.dp, vertical = 4.dp),
                onDateClick = { onDateClick(4) },
                orientation = LayoutOrientation.HORIZONTAL,
                onDateSelected = {
                    when (it) {
                        is SelectedDate.Daily -> {
                            // The month is increased by one before padding, so the card supplies
                            // zero-based months; month 8 and day 3 end the string in "-09-03". The
                            // true flag marks a single-day range. String.format uses the default
                            // locale for the digits.
                            val date = String.format("%d-%02d-%02d", it.year, it.month + 1, it.day)
                            action.onDateRangeSelected(date, true)
                        }

                        is SelectedDate.Monthly -> {
                            // A monthly pick sends only year and padded month, with false to mark
                            // a whole-month range.
                            val date = String.format("%d-%02d", it.year, it.month + 1)
                            action.onDateRangeSelected(date, false)
                        }
                    }
                }
            )
        }
    }
}

/**
 * Outlined chip whose border and text color show whether it is selected. It holds no state; the
 * caller decides selected and what onClick does.
 */
@Composable
fun TimeRangeButton(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    val spacing = 8.dp
    // Clicks are disabled while the chip is selected, so only the unselected chip can change the
    // sort. The border is applied after clip and uses the same 8.dp radius, so the outline matches
    // the clipped corners.
    Box(
        modifier = Modifier
            .padding(4.dp)
            .height(40.dp)
            .clip(RoundedCornerShape(spacing))
            .clickable(enabled = !selected, onClick = onClick)
            .then(
                if (selected) {
                    Modifier
                        .border(
                            width = 2.dp,
                            color = OkColor.carrot,
                            shape = RoundedCornerShape(spacing)
                        )
                } else {
                    Modifier
                        .border(
                            width = 2.dp,
                            color = OkColor.grayNatural,
                            shape = RoundedCornerShape(spacing)
                        )
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // The text takes the carrot color when selected, matching the border, and dark gray
        // otherwise.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
            color = if (selected) {
                OkColor.carrot
            } else {
                OkColor.grayDark3
            },
            fontSize = 15.sp,
        )
    }
}
