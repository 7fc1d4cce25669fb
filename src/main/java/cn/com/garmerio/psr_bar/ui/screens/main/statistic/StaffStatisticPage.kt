/*
 * Renders the staff statistics screen: a sales-ranking panel on top and, once data has loaded, a
 * rounded white card with a header row, one row per staff entry and a totals row.
 * StaffStatisticPage collects the view model's state and side effects and hands the state to
 * StaffStatList, which builds rows with StaffStatItem and ends with StaffStatSummary. The header,
 * the item rows and the summary use matching column weights (0.5, 2.0, 1.0, 1.0 in total 4.5), so
 * the values line up under their headings.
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.components.SalesRankingPanel
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.utils.to2Decimal
import cn.com.garmerio.psr_bar.vm.main.StatisticContract
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.StaffStatisticContract
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.StaffStatisticViewModel
import com.blankj.utilcode.util.LogUtils

/**
 * Top-level page that wires the view model into the panel and list; the view model defaults to one
 * resolved through Koin, while sharedState and function are passed straight through to
 * SalesRankingPanel.
 */
@Composable
fun StaffStatisticPage(
    model: StaffStatisticViewModel = koinViewModel(),
    modifier: Modifier,
    sharedState: StatisticContract.State,
    function: (Int) -> Unit = {}
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The lifecycle state is read as Compose state and given to collectAsState, so the view-state
    // subscription follows the host's lifecycle instead of running unconditionally.
    val lifecycleState by lifecycle.currentStateAsState()
    val viewState by model.collectAsState(lifecycleState)
    // Computed once here and passed down, so each row can choose the name form that fits the
    // current layout direction.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // ShowError side effects are written to the log with their full stack trace; ShowToast
    // produces no visible output in this page.
    model.collectSideEffect {
        when (it) {
            is StaffStatisticContract.SideEffect.ShowError -> {
                LogUtils.e("StaffStatisticPage: ${it.error.stackTraceToString()}")
            }

            is StaffStatisticContract.SideEffect.ShowToast -> {
            }
        }
    }
    Column(modifier = modifier) {
        SalesRankingPanel(
            model, Modifier.height(80.dp), sharedState, function, viewState.sortBy.ordinal
        )
        Spacer(Modifier.height(16.dp))
        // Until statistic is non-null only the ranking panel is shown, so no empty table or zero
        // totals appear while data is loading.
        if (viewState.statistic != null) {
            StaffStatList(viewState, isRtl)
        }
    }
}

@Composable
fun StaffStatList(pageState: StaffStatisticContract.State, isRTL: Boolean) {
    // One radius value serves as the card's corner radius, the top spacer height and the inner
    // list padding, so changing it changes all three together.
    val radius = 16.dp
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(radius))
            .background(OkColor.white),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Pushes the header row down by the corner radius so its text stays clear of the clipped
        // rounded corners.
        Spacer(modifier = Modifier.height(radius))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Header weights 0.5, 2.0, 1.0 and 1.0 must stay equal to those in StaffStatItem, or
            // the headings will drift away from their column values.
            Text(
                text = stringResource(R.string.rank),
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(0.5f)
            )
            Text(
                text = stringResource(R.string.staff_name),
                textAlign = TextAlign.Start,
                modifier = Modifier.weight(2.0f)
            )
            Text(
                text = stringResource(R.string.quantity_record),
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1.0f)
            )
            Text(
                text = stringResource(R.string.amount_record),
                textAlign = TextAlign.End,
                modifier = Modifier.weight(1.0f)
            )
        }
        Column(
            modifier = Modifier
                .padding(radius)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Rank is taken from list position (index 0 shows as 1), so the displayed ranking
                // is exactly the order of items in the state; a null statistic yields an empty
                // list.
                itemsIndexed(pageState.statistic?.items ?: listOf()) { index, item ->
                    StaffStatItem(
                        rank = index + 1,
                        name = item.displayName(isRTL),
                        foodCount = item.foodCount,
                        amount = item.amount
                    )
                }
                // Putting the totals in the last lazy item makes them scroll with the rows instead
                // of staying fixed below the list.
                item {
                    // Totals are recomputed from the items on each composition; for example counts
                    // 3 and 5 with amounts 12.5 and 7.5 give 8 and 20.0, and a missing statistic
                    // gives 0 and 0.0.
                    val foodCount = pageState.statistic?.items?.sumOf { it.foodCount } ?: 0L
                    val amount = pageState.statistic?.items?.sumOf { it.amount } ?: 0.0
                    StaffStatSummary(foodCount, amount)
                }
            }
        }
    }

}

/**
 * One table row; the weights match the header so each value sits under its column heading.
 */
@Composable
fun StaffStatItem(rank: Int, name: String, foodCount: Long, amount: Double) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = rank.toString(),
            fontFamily = dinFamily,
            modifier = Modifier.weight(0.5f)
        )
        Text(
            text = name,
            textAlign = TextAlign.Start,
            modifier = Modifier.weight(2.0f)
        )
        Text(
            text = foodCount.toString(),
            fontFamily = dinFamily,
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1.0f)
        )
        // The amount is formatted by to2Decimal before display, and the same function formats the
        // total in StaffStatSummary.
        Text(
            text = amount.to2Decimal(),
            fontFamily = dinFamily,
            textAlign = TextAlign.End,
            modifier = Modifier.weight(1.0f)
        )
    }
}

/**
 * Totals block consisting of a thin divider followed by a semibold row whose count and amount line
 * up with the item columns.
 */
@Composable
fun StaffStatSummary(foodCount: Long, amount: Double) {
    Column {
        // 分割线
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
                .padding(vertical = 8.dp)
                .background(OkColor.grayLight4)
        )
        // 合计
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A weight of 2.5 equals the rank (0.5) and name (2.0) columns combined, so the label
            // spans both and the totals stay aligned under quantity and amount.
            Text(
                text = stringResource(R.string.total),
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(2.5f)
            )
            Text(
                text = foodCount.toString(),
                fontFamily = dinFamily,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1.0f)
            )
            Text(
                text = amount.to2Decimal(),
                fontFamily = dinFamily,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.End,
                modifier = Modifier.weight(1.0f)
            )
        }
    }
}
