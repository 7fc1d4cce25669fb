/*
 * Shows money statistics for one day or one month as a row of cards above a stacked bar chart.
 * Both are fed by the Orbit state of MoneyStatisticViewModel, and the page asks that state to
 * reload by sending load intents. On first composition it loads the day before now. After that,
 * each date picked in the date card sends a daily or monthly intent. Side effects from the view
 * model are turned into log lines, toasts or a print call on the hosting activity.
 */
package cn.com.garmerio.psr_bar.ui.screens.main.statistic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.ui.activities.MainActivity
import cn.com.garmerio.psr_bar.ui.components.LayoutOrientation
import cn.com.garmerio.psr_bar.ui.components.MoneyStatisticDateCard
import cn.com.garmerio.psr_bar.ui.components.SelectedDate
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.vm.main.StatisticContract
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.MoneyStatisticContract
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.MoneyStatisticViewModel
import com.blankj.utilcode.util.TimeUtils
import com.gprinter.utils.LogUtils
import es.dmoral.toasty.Toasty
import java.util.Date

/**
 * The view model comes from Koin unless a caller passes one. The shared statistic state parameter
 * is not read in this body.
 */
@Composable
fun MoneyStatisticPage(
    viewModel: MoneyStatisticViewModel = koinViewModel(),
    modifier: Modifier,
    sharedState: StatisticContract.State,
    onDateClick: () -> Unit = {},
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val lifecycleState by lifecycle.currentStateAsState()
    // Orbit state is collected with the current lifecycle state, so the screen recomposes whenever
    // the view model reduces a new MoneyStatisticContract.State.
    val orbitState by viewModel.collectAsState(lifecycleState)
    val context = LocalContext.current
    val direction = LocalLayoutDirection.current
    val layoutDirection = LayoutDirection.Rtl
    // The Unit key runs this block once when the page enters composition, not on recomposition.
    // Dates picked later are sent from the date card callback instead.
    LaunchedEffect(key1 = Unit) {
        val nowTimeMills = TimeUtils.getNowMills()
        // 24 * 3600 * 1000 is 86,400,000 ms, one day. The first load therefore covers the calendar
        // day that was current 24 hours before now.
        val dateToStatistic = nowTimeMills - 24 * 3600 * 1000
        val date = TimeUtils.date2String(Date(dateToStatistic), "yyyy-MM-dd")
        // date2String returns a nullable String, so the non-null assertion requires the format
        // step to produce text.
        viewModel.setIntent(
            MoneyStatisticContract.Intent.LoadMoneyStatisticForDay(
                date!!
            )
        )
    }
    // Collection is tied to this composable. Effects are only handled while the page is on screen.
    viewModel.collectSideEffect { sideEffect ->
        when (sideEffect) {
            is MoneyStatisticContract.SideEffect.ShowError -> {
                // Errors are only logged with their full stack trace. Nothing is shown to the user
                // for this effect.
                LogUtils.e(
                    "MoneyStatisticPage: " + sideEffect.error.stackTraceToString()
                )
            }

            is MoneyStatisticContract.SideEffect.ShowToast -> {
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

            is MoneyStatisticContract.SideEffect.PrintBitmap -> {
                // The printer call lives on the activity, so the composition's context must be a
                // MainActivity for this cast to succeed.
                val act = context as MainActivity
                act.printBitmapInMainActivity(sideEffect.bitmap)
            }
        }
    }
    // Weights 1.2 and 0.8 split the height left after the 16dp spacer 60/40 between the cards and
    // the chart.
    Column(modifier = modifier) {
        MoneyStatisticCards(
            modifier = Modifier.weight(1.2f),
            state = orbitState,
            viewModel = viewModel,
            onDateClick = onDateClick
        )
        Spacer(modifier = Modifier.height(16.dp))
        StatisticChart(modifier = Modifier.weight(0.8f), state = orbitState)
    }
}

@Composable
fun MoneyStatisticCards(
    modifier: Modifier,
    state: MoneyStatisticContract.State,
    viewModel: MoneyStatisticViewModel,
    onDateClick: () -> Unit
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // With weights 1 and 3, the date card takes a quarter of the row width and the payment
        // group takes the rest.
        MoneyStatisticDateCard(
            Modifier.weight(1f),
            onDateClick,
            LayoutOrientation.VERTICAL
        ) {
            when (it) {
                is SelectedDate.Daily -> {
                    // month is incremented, so the picker's month counts from 0. Month 0 and day 5
                    // give "-01-05" in the yyyy-MM-dd form the first load also uses.
                    val date = String.format("%d-%02d-%02d", it.year, it.month + 1, it.day)
                    LogUtils.d("selectedDate: $date")
                    viewModel.setIntent(MoneyStatisticContract.Intent.LoadMoneyStatisticForDay(date))
                }

                is SelectedDate.Monthly -> {
                    // A monthly pick keeps only year and month, so month 11 formats as "-12" and
                    // goes to the month intent.
                    val date = String.format("%d-%02d", it.year, it.month + 1)
                    LogUtils.d("selectedDate: $date")
                    viewModel.setIntent(MoneyStatisticContract.Intent.LoadMoneyStatisticForMonth(date))
                }
            }
        }
        Spacer(modifier = Modifier.width(16.dp))
        // When dayBill is null, every row shows 0.0. WeChat and Alipay each add their
        // personal-account field to the regular one. The total row reads total_price directly
        // rather than summing the rows below it.
        StatisticGroupCard(
            Modifier.weight(3f),
            R.drawable.ic_rmb_white,
            OkColor.carrot,
            listOf(
                Triple(R.string.total_money, state.dayBill?.total_price ?: 0.0, OkColor.carrot),
                Triple(
                    R.string.wechat_pay,
                    (state.dayBill?.in_wechat ?: 0.0) + (state.dayBill?.in_wechat_personal ?: 0.0),
                    OkColor.greenLight
                ),
                Triple(
                    R.string.alipay_pay,
                    (state.dayBill?.in_alipay ?: 0.0) + (state.dayBill?.in_alipay_personal ?: 0.0),
                    OkColor.blueLight
                ),
                Triple(R.string.cash_pay, state.dayBill?.in_cash ?: 0.0, OkColor.purpleLight),
                Triple(
                    R.string.member_balance_pay,
                    state.dayBill?.in_member_balance ?: 0.0,
                    OkColor.orangeLight
                ),
                Triple(
                    R.string.customer_gift_deduction,
                    state.dayBill?.in_customer_gift ?: 0.0,
                    OkColor.redLight
                )
            )
        )
    }
}

/**
 * Lays out a single statistic as two equal halves. The left half holds a 64dp colored circle with
 * a white 32dp icon above the title. The right half holds the value in large DIN digits.
 */
@Composable
fun MoneyStatisticCard(
    modifier: Modifier,
    iconRes: Int,
    backgroundColor: Color,
    title: String,
    value: String
) {
    Row(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .padding(bottom = 8.dp)
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(backgroundColor),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(iconRes),
                    tint = OkColor.white,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                )
            }
            // The title has a fixed 120dp width and is centered, so longer labels wrap instead of
            // widening the card.
            Text(
                text = title,
                modifier = Modifier.width(120.dp),
                color = OkColor.grayNatural,
                textAlign = TextAlign.Center
            )
        }
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = value,
                fontSize = 28.sp,
                fontFamily = dinFamily,
            )
        }
    }
}

/**
 * Draws the same payment breakdown as the cards as one horizontal stacked bar and a matching
 * legend. Only the methods with a positive amount are included.
 */
@Composable
fun StatisticChart(modifier: Modifier, state: MoneyStatisticContract.State) {
    // 定义支付方式数据
    val wechatPayValue = (state.dayBill?.in_wechat ?: 0.0) + (state.dayBill?.in_wechat_personal ?: 0.0)
    val alipayValue = (state.dayBill?.in_alipay ?: 0.0) + (state.dayBill?.in_alipay_personal ?: 0.0)
    val cashPayValue = state.dayBill?.in_cash ?: 0.0
    val memberBalanceValue = state.dayBill?.in_member_balance ?: 0.0
    val customerGiftValue = state.dayBill?.in_customer_gift ?: 0.0
    // The filter drops zero and negative amounts, including the 0.0 used for a missing bill. With
    // nothing left, the bar row and the legend are both empty.
    val chartData = listOf(
        Triple(stringResource(R.string.wechat_pay), wechatPayValue, OkColor.greenLight),
        Triple(stringResource(R.string.alipay_pay), alipayValue, OkColor.blueLight),
        Triple(stringResource(R.string.cash_pay), cashPayValue, OkColor.purpleLight),
        Triple(
            stringResource(R.string.member_balance_pay),
            memberBalanceValue,
            OkColor.orangeLight
        ),
        Triple(
            stringResource(R.string.customer_gift_deduction),
            customerGiftValue,
            OkColor.redLight
        )
    ).filter { it.second > 0 } // 只显示有数据的项
    
    // The total covers only the kept entries, so segment shares always add up to the whole bar.
    val totalValue = chartData.sumOf { it.second }
    
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(8.dp))
            .background(OkColor.white)
    ) {
        // 图表区域
        val title = stringResource(R.string.sales_chart)
        Text(
            text = title,
            modifier = Modifier.padding(16.dp),
            color = OkColor.grayNatural,
            fontSize = 16.sp
        )
        
        // 图表条形图
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth()
                .height(50.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Each segment's weight is its share of the total, raised to at least 0.1 so small
            // amounts stay readable. For amounts 90 and 5 with a total of 95, the shares 0.947 and
            // 0.053 become 0.947 and 0.1. Row weights are relative, so the segments still fill the
            // full width.
            chartData.forEachIndexed { index, (label, value, color) ->
                val weight = if (totalValue > 0) {
                    ((value / totalValue).toFloat()).coerceAtLeast(0.1f)
                } else {
                    0.25f
                }
                
                // Only the outer ends of the bar get rounded corners
                val isFirst = index == 0
                // With a single entry, isFirst and isLast are both true, so that segment is
                // rounded on all four corners.
                val isLast = index == chartData.lastIndex
                val shape = RoundedCornerShape(
                    topStart = if (isFirst) 8.dp else 0.dp,
                    topEnd = if (isLast) 8.dp else 0.dp,
                    bottomEnd = if (isLast) 8.dp else 0.dp,
                    bottomStart = if (isFirst) 8.dp else 0.dp
                )
                
                // Clipping before the background paints only inside the per-segment shape, so
                // inner edges between segments stay square.
                Box(
                    modifier = Modifier
                        .weight(weight)
                        .fillMaxHeight()
                        .clip(shape)
                        .background(color),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = String.format("%.1f", value),
                        color = Color.White,
                        fontSize = 18.sp,
                        fontFamily = dinFamily,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        
        // 图例说明
        val legendTitle = stringResource(R.string.legend_explanation)
        Text(
            text = legendTitle,
            modifier = Modifier.padding(16.dp),
            color = OkColor.grayNatural,
            fontSize = 16.sp
        )
        
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The legend walks the same filtered list in the same order, so each swatch color and
            // label matches its bar segment.
            chartData.forEach { (label, _, color) ->
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The end padding is applied after size and background, so the painted 32dp
                    // square is not reduced.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .size(32.dp)
                            .background(color)
                            .padding(end = 4.dp)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = label,
                        color = OkColor.grayNatural,
                        fontSize = 18.sp
                    )
                }
            }
        }
    }
}
