/*
 * Shows a sales ranking screen whose table lists dishes by amount or quantity for a day or a
 * month. SalesRankingPage asks the view model for the previous day's ranking when it first
 * appears, and turns the view model's side effects into log lines or toasts. It gathers the page
 * state and passes it to SalesRank. SalesRank picks the dataset and the ordering from that state
 * and draws one SalesRankItem per entry. The header panel is given the same view model instance
 * whose state feeds the table.
 */
package cn.com.garmerio.psr_bar.ui.screens.main.statistic

import androidx.compose.foundation.background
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.SalesRankingContract
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.SalesRankingViewModel
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import es.dmoral.toasty.Toasty
import java.util.Date
import kotlin.collections.emptyList
import org.koin.androidx.compose.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

/**
 * Hosts the panel and the ranking table. The default view model comes from Koin, and onClick and
 * sharedState are handed unchanged to SalesRankingPanel.
 */
@Composable
fun SalesRankingPage(
    model: SalesRankingViewModel = koinViewModel(),
    modifier: Modifier = Modifier,
    sharedState: StatisticContract.State,
    onClick: (Int) -> Unit = {},
) {
    val owner = LocalLifecycleOwner.current
    val lifecycle = owner.lifecycle
    val lifecycleState by lifecycle.currentStateAsState()

    // Passes the owner's current lifecycle state into the collection call, so the state is read
    // with that lifecycle value in view.
    val pageState by model.collectAsState(lifecycleState)
    val context = LocalContext.current
    // In right-to-left layouts the rows show nameUg, and in all other layouts they show nameZh.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    // The Unit key runs this block once each time the page enters composition, not on every
    // recomposition, so the request is not repeated while the page stays shown.
    LaunchedEffect(Unit) {
        // Request the ranking of the previous day
        val today = TimeUtils.date2String(Date(TimeUtils.getNowMills() - 86400000), "yyyy-MM-dd")
        model.setIntent(SalesRankingContract.Intent.DateRanking(today, true))
    }

    // ShowError only writes the full stack trace to the log and shows the user nothing. ShowToast
    // picks the Toasty style from the toast type, and every ToastType value has a branch.
    model.collectSideEffect { sideEffect ->
        when (sideEffect) {
            is SalesRankingContract.SideEffect.ShowError -> {
                val errMsg = "SalesRankingPage: ${sideEffect.error.stackTraceToString()}"
                LogUtils.e(errMsg)
            }

            is SalesRankingContract.SideEffect.ShowToast -> {
                when (sideEffect.type) {
                    ToastType.SUCCESS -> {
                        Toasty.success(context, sideEffect.msg).show()
                    }

                    ToastType.ERROR -> {
                        Toasty.error(context, sideEffect.msg).show()
                    }

                    ToastType.INFO -> {
                        Toasty.info(context, sideEffect.msg).show()
                    }

                    ToastType.WARNING -> {
                        Toasty.warning(context, sideEffect.msg).show()
                    }
                }
            }
        }
    }

    Column(modifier) {
        SalesRankingPanel(model, Modifier.height(80.dp), sharedState, onClick)
        Spacer(Modifier.height(16.dp))
        // The table appears only once the day ranking has an amount list. This check reads
        // dayRanking even when month data is chosen, so before the first response only the panel
        // and the spacer are drawn.
        if (pageState.dayRanking?.amountRecord != null) {
            LogUtils.d("SalesRankingPage: ${pageState.dayRanking?.amountRecord}")
            SalesRank(pageState, isRtl)
        }
    }
}

/**
 * Draws a rounded white card with a header row whose column weights (0.5, 2, 1, 1, 1) match those
 * in SalesRankItem, so headers line up with the values below them.
 */
@Composable
fun SalesRank(pageState: SalesRankingContract.State, isRTL: Boolean) {
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white)
    ) {
        Spacer(modifier = Modifier.height(16.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.rank),
                modifier = Modifier.weight(0.5f),
                textAlign = TextAlign.Center
            )
            Text(
                text = stringResource(id = R.string.dish_name),
                modifier = Modifier.weight(2f),
                textAlign = TextAlign.Start
            )
            Text(
                text = stringResource(id = R.string.quantity_record),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center
            )
            Text(
                text = stringResource(id = R.string.weight_record),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center
            )
            Text(
                text = stringResource(id = R.string.amount_record),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.End
            )
        }

        Column(modifier = Modifier
            .padding(16.dp)
            .fillMaxWidth()) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The data is chosen in two steps: isDay selects the day or month ranking, then
                // currentSortByAmount selects its amount list or its quantity list. A null ranking
                // or a null list becomes an empty list, which draws no rows.
                val curRanking =
                    if (pageState.isDay) pageState.dayRanking else pageState.monthRanking
                val data = if (pageState.currentSortByAmount) {
                    curRanking?.amountRecord ?: emptyList()
                } else {
                    curRanking?.quantityRecord ?: emptyList()
                }

                // The rank is taken from the list position, not from the data: the first entry
                // shows 1, the second 2, and so on, so the list must already be in ranking order.
                itemsIndexed(data) { index, item ->
                    val name = if (isRTL) item.nameUg else item.nameZh
                    SalesRankItem(
                        index + 1,
                        name,
                        item.weightRecord,
                        item.quantityRecord,
                        item.amountRecord
                    )
                }
            }
        }
    }
}

/**
 * Draws one ranking row. Its parameters are weight, quantity, amount, but the row shows quantity
 * before weight. The call site passes the fields in the parameter order, so each value ends up
 * under its matching header.
 */
@Composable
fun SalesRankItem(rank: Int, name: String, weight: Double, quantity: Double, amount: Double) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = "$rank", modifier = Modifier.weight(0.5f), fontFamily = dinFamily)
        Text(text = name, modifier = Modifier.weight(2f), textAlign = TextAlign.Start)
        // Quantity is printed through the Double's default string, so 3 shows as "3.0". Weight and
        // amount go through to2Decimal instead.
        Text(
            text = "$quantity",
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
        Text(
            text = amount.to2Decimal(),
            modifier = Modifier.weight(1f),
            fontFamily = dinFamily,
            textAlign = TextAlign.End
        )
    }
}
