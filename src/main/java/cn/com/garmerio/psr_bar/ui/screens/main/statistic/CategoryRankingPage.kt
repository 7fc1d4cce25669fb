/*
 * Shows a ranking of sales by category as a Compose page. When the page first enters composition
 * it sends the view model an intent asking for yesterday's day ranking. It then reads the model's
 * Orbit state and handles its side effects by writing a log or showing a toast. The page places a
 * SalesRankingPanel, which uses the same view model as its actions, above a table. That table
 * appears only once the day ranking's amount list is non-null. The table picks one of four lists
 * from the day/month and sort flags and draws each entry with CategoryRankItem.
 */
package cn.com.garmerio.psr_bar.ui.screens.main.statistic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.ui.components.SalesRankingPanel
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.utils.to2Decimal
import cn.com.garmerio.psr_bar.vm.main.StatisticContract
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.CategoryRankingContract
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.CategoryRankingViewModel
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import es.dmoral.toasty.Toasty
import java.util.Date
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

@Composable
fun CategoryRankingPage(
    model: CategoryRankingViewModel = koinViewModel(),
    modifier: Modifier = Modifier,
    sharedState: StatisticContract.State,
    onSelect: (Int) -> Unit = {}
) {
    // The owner's current lifecycle state is read as Compose state and passed to collectAsState,
    // so state collection follows lifecycle changes as they recompose this page.
    val lifecycleState = LocalLifecycleOwner.current.lifecycle.currentStateAsState().value
    val state = model.collectAsState(lifecycleState)
    val ctx = LocalContext.current
    // The layout direction later decides which name field each row shows: nameUg for
    // right-to-left, nameZh otherwise.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    // Keying on Unit makes the request run once each time the page enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        // load yesterday's category ranking
        val d = TimeUtils.getNowMills() - (24 * 60 * 60 * 1000)
        val date = TimeUtils.date2String(Date(d), "yyyy-MM-dd")
        model.setIntent(CategoryRankingContract.Intent.CategoryDateRanking(date, true))
    }

    // Side effects are one-off events from the model, handled here instead of being stored in
    // state, so a toast shows once and is not shown again on recomposition.
    model.collectSideEffect {
        when (it) {
            is CategoryRankingContract.SideEffect.ShowError -> {
                // Errors are only logged with their full stack trace; the user sees nothing for a
                // ShowError effect.
                LogUtils.e("SalesRankingPage: ${it.error.stackTraceToString()}")
            }

            is CategoryRankingContract.SideEffect.ShowToast -> {
                // Each ToastType maps to the Toasty style of the same name, with the message text
                // passed through unchanged.
                when (it.type) {
                    ToastType.SUCCESS -> Toasty.success(ctx, it.msg).show()
                    ToastType.ERROR -> Toasty.error(ctx, it.msg).show()
                    ToastType.INFO -> Toasty.info(ctx, it.msg).show()
                    ToastType.WARNING -> Toasty.warning(ctx, it.msg).show()
                }
            }
        }
    }

    Column(
        modifier = modifier
    ) {
        // The panel gets the view model itself as its actions, so input made there goes to the
        // same model whose state fills the table below. The panel also gets the shared statistic
        // state and the selection callback from the caller.
        SalesRankingPanel(
            action = model,
            modifier = Modifier.height(80.dp),
            state = sharedState,
            onDateClick = onSelect
        )
        Spacer(Modifier.height(16.dp))
        // The amount list of the period being viewed is checked here, so the table appears when
        // that period's data is present.
        if (if (state.value.isDay) state.value.categoryDayRanking?.amountRecord != null else state.value.categoryMonthRanking?.amountRecord != null) {
            CategoryRank(state.value, isRtl)
        }
    }
}

/**
 * Draws a rounded white card with a fixed header row and a lazy list of category rows. The rows
 * come from whichever ranking list the state's period and sort flags select.
 */
@Composable
fun CategoryRank(pageState: CategoryRankingContract.State, isRtl: Boolean) {
    Column(
        modifier = Modifier
            .clip(shape = RoundedCornerShape(16.dp))
            .background(OkColor.white)
    ) {
        Spacer(Modifier.height(16.dp))

        // The header's weights (0.5, 2, 1, 1, 1) match the rows' and split the row width
        // proportionally after the 16dp side padding. A weight of 2 out of 5.5 gives the name
        // column about 36% of the width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.category_ranking),
                modifier = Modifier.weight(.5f),
                textAlign = TextAlign.Center
            )
            Text(
                text = stringResource(id = R.string.category_name),
                modifier = Modifier.weight(2f),
                textAlign = TextAlign.Start
            )
            Text(
                text = stringResource(id = R.string.quantity),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center
            )
            Text(
                text = stringResource(id = R.string.weight_record),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center
            )
            Text(
                text = stringResource(id = R.string.total_sales),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.End
            )
        }

        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
        ) {
            // LazyColumn composes only the rows in view, so long category lists do not build every
            // row at once.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // isDay chooses between the day and month results, and currentSortByAmount
                // chooses between the amountRecord and quantityRecord lists within them. A null
                // result falls back to an empty list, which draws no rows.
                if (pageState.isDay) {
                    if (pageState.currentSortByAmount) {
                        val data = pageState.categoryDayRanking?.amountRecord ?: emptyList()

                        // Rank comes only from list position, so the list's own order is the
                        // ranking: the element at index 2 is shown as rank 3.
                        itemsIndexed(
                            data
                        ) { i, item ->
                            CategoryRankItem(
                                rank = i + 1,
                                name = if (isRtl) item.nameUg else item.nameZh,
                                quantity = item.quantityRecord,
                                weight = item.weightRecord,
                                amount = item.amountRecord
                            )
                        }
                    } else {
                        val data = pageState.categoryDayRanking?.quantityRecord ?: emptyList()

                        itemsIndexed(
                            data
                        ) { i, item ->
                            CategoryRankItem(
                                rank = i + 1,
                                name = if (isRtl) item.nameUg else item.nameZh,
                                quantity = item.quantityRecord,
                                weight = item.weightRecord,
                                amount = item.amountRecord
                            )
                        }
                    }

                } else {
                    if (pageState.currentSortByAmount) {
                        val data = pageState.categoryMonthRanking?.amountRecord ?: emptyList()

                        itemsIndexed(
                            data
                        ) { i, item ->
                            CategoryRankItem(
                                rank = i + 1,
                                name = if (isRtl) item.nameUg else item.nameZh,
                                quantity = item.quantityRecord,
                                weight = item.weightRecord,
                                amount = item.amountRecord
                            )
                        }
                    } else {
                        val data = pageState.categoryMonthRanking?.quantityRecord ?: emptyList()

                        itemsIndexed(
                            data
                        ) { i, item ->
                            CategoryRankItem(
                                rank = i + 1,
                                name = if (isRtl) item.nameUg else item.nameZh,
                                quantity = item.quantityRecord,
                                weight = item.weightRecord,
                                amount = item.amountRecord
                            )
                        }
                    }

                }
            }

        }
    }

}

/**
 * Draws one table row with five weighted columns: rank, name, quantity, weight and amount. The
 * numeric columns use the dinFamily font.
 */
@Composable
fun CategoryRankItem(
    rank: Int,
    name: String,
    quantity: Double,
    weight: Double,
    amount: Double,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(40.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "$rank",
            modifier = Modifier.weight(.5f),
            fontFamily = dinFamily,
            textAlign = TextAlign.Center
        )

        Text(
            text = name,
            modifier = Modifier.weight(2f),
            textAlign = TextAlign.Start
        )

        // Quantity goes through Double.toString rather than to2Decimal, so a whole quantity of 3.0
        // is shown as "3.0".
        Text(
            text = quantity.toString(),
            modifier = Modifier.weight(1f),
            fontFamily = dinFamily,
            textAlign = TextAlign.Center
        )

        Text(
            text = weight.to2Decimal(),
            modifier = Modifier.weight(1f),
            fontFamily = dinFamily,
            textAlign = TextAlign.Center
        )

        // The amount is formatted by to2Decimal and prefixed with the yuan sign, so 12.5 is shown
        // as ¥ followed by that formatted value.
        Text(
            text = "¥" + amount.to2Decimal(),
            modifier = Modifier.weight(1f),
            fontFamily = dinFamily,
            textAlign = TextAlign.End
        )
    }
}
