/*
 * Shows member statistics for a single day or a whole month on a Compose screen.
 * MemberStatisticPage gets its view model from Koin and collects its Orbit state. On first display
 * it sends a load intent for yesterday, and it turns side effects into log lines or toasts. The
 * same state object goes down to MemberStatisticCards, which holds a date picker, five metric
 * cards and a loading overlay, and to MemberStatisticSummaryPanel, which holds three small tiles.
 * A date picked in the picker goes back to the view model as a new intent, so every change to the
 * figures comes through model state and never from the composables themselves.
 */
package cn.com.garmerio.psr_bar.ui.screens.main.statistic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.ui.components.LayoutOrientation
import cn.com.garmerio.psr_bar.ui.components.LoadingIndicator
import cn.com.garmerio.psr_bar.ui.components.MoneyStatisticDateCard
import cn.com.garmerio.psr_bar.ui.components.SelectedDate
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.MemberStatisticContract
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.MemberStatisticViewModel
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import es.dmoral.toasty.Toasty
import java.util.Date
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

@Composable
fun MemberStatisticPage(
    model: MemberStatisticViewModel = koinViewModel(),
    modifier: Modifier = Modifier
) {
    // The lifecycle state is read as Compose state, so a lifecycle change recomposes this
    // function. The new value is then passed to collectAsState as the lifecycle threshold for
    // collecting.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val lifecycleState by lifecycle.currentStateAsState()
    val statsState = model.collectAsState(lifecycleState = lifecycleState)
    val context = LocalContext.current

    // Load yesterday's statistics on first display
    LaunchedEffect(Unit) {
        // Yesterday is the current time minus exactly 86,400,000 ms (24 × 60 × 60 × 1000), so the
        // result keeps the current time of day. Only the date part survives the "yyyy-MM-dd"
        // formatting. This string uses the same day format that the date picker's Daily branch
        // builds, so both paths send the view model matching input.
        val yesterday = Date(TimeUtils.getNowMills() - 24 * 60 * 60 * 1000)
        val selectedDate = TimeUtils.date2String(yesterday, "yyyy-MM-dd")
        model.setIntent(MemberStatisticContract.Intent.LoadMemberStatisticForDay(selectedDate))
    }

    // ShowError only writes the full stack trace to the log and never shows anything to the user.
    // Only ShowToast produces visible feedback.
    model.collectSideEffect {
        when (it) {
            is MemberStatisticContract.SideEffect.ShowError -> {
                LogUtils.e("MemberStatisticPage: ${it.error.stackTraceToString()}")
            }

            is MemberStatisticContract.SideEffect.ShowToast -> {
                // This when covers every ToastType entry with no else branch, so a new ToastType
                // value needs a matching branch here before the code compiles.
                when (it.type) {
                    ToastType.SUCCESS -> Toasty.success(context, it.msg).show()
                    ToastType.ERROR -> Toasty.error(context, it.msg).show()
                    ToastType.INFO -> Toasty.info(context, it.msg).show()
                    ToastType.WARNING -> Toasty.warning(context, it.msg).show()
                }
            }
        }
    }

    // The weights split the height left after the 16 dp spacer in a 1 : 0.7 ratio. The cards get
    // about 59% of it and the summary panel about 41%.
    Column(modifier = modifier.fillMaxSize()) {
        MemberStatisticCards(
            state = statsState.value,
            model = model,
            modifier = Modifier.weight(1f)
        )
        Spacer(modifier = Modifier.height(16.dp))
        MemberStatisticSummaryPanel(
            state = statsState.value,
            modifier = Modifier.weight(0.7f)
        )
    }
}

/**
 * Lays out two rows of equal height. The top row holds the date picker and the two count cards,
 * and the bottom row holds the three money cards. Every card in a row has weight 1f, so they all
 * get the same width. The outer Box exists so the loading overlay can be drawn over the cards,
 * which stay visible underneath.
 */
@Composable
private fun MemberStatisticCards(
    state: MemberStatisticContract.State,
    model: MemberStatisticViewModel,
    modifier: Modifier
) {
    Box(modifier = modifier) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(modifier = Modifier.weight(1f).fillMaxWidth()) {
                MoneyStatisticDateCard(
                    modifier = Modifier.weight(1f),
                    orientation = LayoutOrientation.VERTICAL
                ) { selectedDate ->
                    when (selectedDate) {
                        is SelectedDate.Daily -> {
                            // The picker's month is zero-based here, which is why 1 is added. For
                            // example, month 0 and day 5 become "-01-05" after the year. Zero
                            // padding keeps the day string in the same shape as the yyyy-MM-dd
                            // string used for the first load.
                            val date = String.format(
                                "%d-%02d-%02d",
                                selectedDate.year,
                                selectedDate.month + 1,
                                selectedDate.day
                            )
                            model.setIntent(MemberStatisticContract.Intent.LoadMemberStatisticForDay(date))
                        }

                        is SelectedDate.Monthly -> {
                            // A Monthly selection drops the day and sends a year-month string
                            // instead. For example, month 11 becomes "-12" after the year.
                            val month = String.format(
                                "%d-%02d",
                                selectedDate.year,
                                selectedDate.month + 1
                            )
                            model.setIntent(MemberStatisticContract.Intent.LoadMemberStatisticForMonth(month))
                        }
                    }
                }
                Spacer(modifier = Modifier.width(16.dp))
                MemberStatisticCard(
                    modifier = Modifier.weight(1f),
                    iconRes = R.drawable.ic_member_color,
                    iconBgColor = OkColor.orangeLight,
                    title = stringResource(R.string.member_total_count),
                    value = state.summary.totalMembers.toString(),
                    unit = stringResource(R.string.member_unit)
                )
                Spacer(modifier = Modifier.width(16.dp))
                // The title follows summary.isDay, so it shows the daily new-member label after a
                // day load and the monthly label after a month load. The value comes from the same
                // newMembers field in both cases.
                MemberStatisticCard(
                    modifier = Modifier.weight(1f),
                    iconRes = R.drawable.ic_member_white,
                    iconBgColor = OkColor.blueLight,
                    title = stringResource(
                        if (state.summary.isDay) R.string.member_day_new_count else R.string.member_month_new_count
                    ),
                    value = state.summary.newMembers.toString(),
                    unit = stringResource(R.string.member_unit)
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            Row(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The money cards pass no unit, because the currency sign is already part of the
                // value text.
                MemberStatisticCard(
                    modifier = Modifier.weight(1f),
                    iconRes = R.drawable.ic_wallet,
                    iconBgColor = OkColor.purpleLight,
                    title = stringResource(R.string.member_total_balance),
                    value = state.summary.totalBalance.toCurrencyText()
                )
                Spacer(modifier = Modifier.width(16.dp))
                MemberStatisticCard(
                    modifier = Modifier.weight(1f),
                    iconRes = R.drawable.ic_rmb_white,
                    iconBgColor = OkColor.carrot,
                    title = stringResource(R.string.member_balance_consume_amount),
                    value = state.summary.memberBalanceConsumeAmount.toCurrencyText()
                )
                Spacer(modifier = Modifier.width(16.dp))
                MemberStatisticCard(
                    modifier = Modifier.weight(1f),
                    iconRes = R.drawable.ic_rmb_white,
                    iconBgColor = OkColor.greenLight,
                    title = stringResource(R.string.member_recharge_amount),
                    value = state.summary.rechargeAmount.toCurrencyText()
                )
            }
        }

        // The overlay is declared after the Column, so it is drawn on top of the cards while
        // isLoading is true. The cards remain in place beneath it rather than being swapped out.
        if (state.isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                LoadingIndicator(40.dp)
            }
        }
    }
}

/**
 * Splits the card into two halves of equal width. The left half stacks a 64 dp tinted circle
 * holding a 32 dp white icon above the title. The right half centres the large value, with the
 * unit after it when one is given.
 */
@Composable
private fun MemberStatisticCard(
    modifier: Modifier,
    iconRes: Int,
    iconBgColor: Color,
    title: String,
    value: String,
    unit: String = ""
) {
    Row(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white)
    ) {
        Column(
            modifier = Modifier.weight(1f)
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
                    .background(iconBgColor),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(id = iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = OkColor.white
                )
            }
            // The fixed 132 dp width makes long titles wrap at the same width on every card,
            // whatever the card's own width.
            Text(
                text = title,
                modifier = Modifier.width(132.dp),
                color = OkColor.grayNatural,
                textAlign = TextAlign.Center
            )
        }
        Row(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = value,
                fontSize = 28.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = dinFamily
            )
            // The unit defaults to an empty string, so cards without a unit skip both the 4 dp gap
            // and the unit text.
            if (unit.isNotBlank()) {
                Spacer(modifier = Modifier.width(4.dp))
                Text(text = unit, color = OkColor.grayNatural, fontSize = 16.sp)
            }
        }
    }
}

/**
 * Shows three tiles of equal width, spaced 16 dp apart, under a heading: gift amount, average
 * balance per member and the selected period. The period tile falls back to "-" while
 * summary.selectedDate is blank, for example before any load has filled it.
 */
@Composable
private fun MemberStatisticSummaryPanel(
    state: MemberStatisticContract.State,
    modifier: Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white)
            .padding(20.dp)
    ) {
        Text(
            text = stringResource(R.string.member_statistic_overview),
            color = OkColor.grayNatural,
            fontSize = 16.sp
        )
        Spacer(modifier = Modifier.height(16.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            MemberStatisticMiniItem(
                modifier = Modifier.weight(1f),
                label = stringResource(R.string.member_gift_amount),
                value = state.summary.giftAmount.toCurrencyText(),
                color = OkColor.orangeLight
            )
            MemberStatisticMiniItem(
                modifier = Modifier.weight(1f),
                label = stringResource(R.string.member_average_balance),
                value = state.summary.averageBalance().toCurrencyText(),
                color = OkColor.blueLight
            )
            MemberStatisticMiniItem(
                modifier = Modifier.weight(1f),
                label = stringResource(R.string.member_selected_period),
                value = state.summary.selectedDate.ifBlank { "-" },
                color = OkColor.grayDark3
            )
        }
    }
}

/**
 * Every tile has a fixed height of 108 dp whatever space the panel has. Only the value colour
 * changes from one tile to the next.
 */
@Composable
private fun MemberStatisticMiniItem(
    modifier: Modifier,
    label: String,
    value: String,
    color: Color
) {
    Column(
        modifier = modifier
            .height(108.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(OkColor.grayLight5)
            .padding(16.dp),
        verticalArrangement = Arrangement.Center
    ) {
        Text(text = label, color = OkColor.grayNatural, fontSize = 13.sp)
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = value,
            color = color,
            fontSize = 22.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = dinFamily
        )
    }
}

/**
 * Runs the amount through to2Decimal and then removeTail, and puts "¥" in front of the result. All
 * six amounts on this screen are formatted through this one helper, so they look the same.
 */
private fun Double.toCurrencyText(): String {
    return "¥${to2Decimal().removeTail()}"
}

/**
 * Divides total balance by member count. For example, a total of 1000.0 across 8 members gives
 * 125.0. With zero members it returns 0.0 instead of dividing, which would give NaN (0.0 / 0) or
 * Infinity.
 */
private fun MemberStatisticContract.MemberStatisticSummary.averageBalance(): Double {
    return if (totalMembers > 0) totalBalance / totalMembers else 0.0
}
