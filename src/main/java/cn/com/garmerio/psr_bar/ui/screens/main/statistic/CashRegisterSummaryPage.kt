/*
 * Renders the cash-register statistics screen: a horizontally scrolling filter row with a date
 * chip and floor chips, above a two-by-two grid of summary cards. The page sends intents to the
 * Orbit view model (initial load, day selection, floor toggle or clear). It reads back state
 * holding the selected day, the floor list, the selected floor keys and the day's statistics.
 * One-off side effects become toasts, log entries or printing. StatisticGroupCard draws each card
 * from label, value and dot-colour triples, and formatStatValue turns each value into its
 * displayed text; while statistics are null every card shows zeros.
 */
package cn.com.garmerio.psr_bar.ui.screens.main.statistic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.ui.activities.MainActivity
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.CashRegisterSummaryViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.CashSummaryContract
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import es.dmoral.toasty.Toasty
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Date
import java.util.Locale
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

/**
 * 出纳统计页面：日期/楼层筛选 + 4 组统计卡片。
 */
@Composable
fun CashRegisterSummaryPage(
    modifier: Modifier,
    model: CashRegisterSummaryViewModel = koinViewModel(),
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycleState by lifecycleOwner.lifecycle.currentStateAsState()
    // State is collected through Orbit's lifecycle-aware collectAsState, with the lifecycle state
    // observed just above passed in, so recomposition follows both view-model updates and
    // lifecycle changes.
    val state by model.collectAsState(lifecycleState)
    val context = LocalContext.current

    // 首次进入组合时加载当天的楼层与统计数据
    LaunchedEffect(Unit) {
        // The initial day is built from the device clock as a "yyyy-MM-dd" string, the same shape
        // the date picker falls back to. It is sent only once per entry into composition because
        // the effect is keyed on Unit.
        val today = TimeUtils.date2String(Date(TimeUtils.getNowMills()), "yyyy-MM-dd")
        model.setIntent(CashSummaryContract.Intent.LoadFloorsAndStatistic(today))
    }

    // 副作用收集
    model.collectSideEffect { effect ->
        when (effect) {
            is CashSummaryContract.SideEffect.ShowToast -> {
                // The when covers all four toast types, so a new ToastType value will not compile
                // here until it gets its own branch.
                when (effect.type) {
                    ToastType.SUCCESS -> Toasty.success(context, effect.msg).show()
                    ToastType.ERROR -> Toasty.error(context, effect.msg).show()
                    ToastType.INFO -> Toasty.info(context, effect.msg).show()
                    ToastType.WARNING -> Toasty.warning(context, effect.msg).show()
                }
            }

            is CashSummaryContract.SideEffect.ShowError -> {
                // Errors are only written to the log with their full stack trace; the user sees
                // nothing unless the view model also emits a ShowToast.
                LogUtils.e("CashRegisterSummaryPage: ${effect.error.stackTraceToString()}")
            }

            is CashSummaryContract.SideEffect.PrintBitmap -> {
                (context as? MainActivity)?.printBitmapInMainActivity(effect.bitmap)
            }

            is CashSummaryContract.SideEffect.StartMultiPrint -> {
                // The hint shows the number of print jobs and the Chinese floor names. A blank
                // name string is replaced by the localized "all" label, e.g. count 3 with "" reads
                // as three prints for all floors.
                Toasty.info(
                    context,
                    context.getString(
                        R.string.print_summary_multi_hint,
                        effect.count,
                        effect.floorNamesZh.ifBlank { context.getString(R.string.all) },
                    ),
                ).show()
            }
        }
    }

    val statistic = state.statisticsForDay

    // In right-to-left layouts the floor chips prefer nameUg and fall back to nameZh when it is
    // null.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    // 日期选择弹窗状态
    var showDayPicker by remember { mutableStateOf(false) }

    // The remembered values below exist only while the dialog is shown, so reopening the dialog
    // recomputes today and the allowed range.
    if (showDayPicker) {
        // 可选范围：最近 180 天至今天
        val todayDate = remember { LocalDate.now() }
        // Both bounds are midnight at the fixed UTC+08:00 offset, not the device zone, so the
        // picker's range is anchored to that offset.
        val todayMillis = remember(todayDate) {
            todayDate.atStartOfDay(ZoneOffset.of("+8")).toInstant().toEpochMilli()
        }
        // The lower bound is 180 days before today, so 181 calendar days including today can be
        // picked.
        val minMillis = remember(todayDate) {
            todayDate.minusDays(180).atStartOfDay(ZoneOffset.of("+8")).toInstant().toEpochMilli()
        }
        // When no day is selected yet, the dialog opens on today's ISO date string. On confirm it
        // closes first, then converts the picked millis to a day string and sends SelectDay.
        DayPickerDialog(
            initialDay = state.selectedDay.ifBlank { todayDate.toString() },
            minMillis = minMillis,
            maxMillis = todayMillis,
            onDismiss = { showDayPicker = false },
            onConfirm = { millis ->
                showDayPicker = false
                val day = millisToBusinessDay(millis)
                model.setIntent(CashSummaryContract.Intent.SelectDay(day))
            },
        )
    }

    Column(
        modifier = modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DateChip(
                selectedDay = state.selectedDay,
                onClick = { showDayPicker = true },
            )
            // Floor chips appear only once floors have loaded. The "all" chip and the per-floor
            // chips form a multi-select in which an empty selection means all floors.
            if (state.floors.isNotEmpty()) {
                // "全部" 选项：未选中任何楼层时高亮
                FloorFilterChip(
                    label = stringResource(R.string.all),
                    selected = state.selectedFloors.isEmpty(),
                    onClick = { model.setIntent(CashSummaryContract.Intent.ClearFloors) },
                )
                // 各楼层多选 Chip
                state.floors.forEach { f ->
                    FloorFilterChip(
                        label = if (isRtl) f.nameUg ?: f.nameZh else f.nameZh,
                        selected = state.selectedFloors.contains(f.key),
                        onClick = { model.setIntent(CashSummaryContract.Intent.ToggleFloor(f.key)) },
                    )
                }
            }
        }

        Spacer(Modifier.height(12.dp))

        // This row and the one below both use weight 1f inside the column, so they split the
        // height left after the filter row and spacers equally.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Each card gets a list of triples: label string resource, numeric value and dot
            // colour. A missing statistics object shows as 0.0 for every entry.
            StatisticGroupCard(
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.ic_rmb_white,
                color = OkColor.carrot,
                entries = listOf(
                    Triple(R.string.pending_amount, statistic?.pending_amount ?: 0.0, OkColor.carrot),
                    Triple(R.string.collected_amount, statistic?.collected_amount ?: 0.0, OkColor.greenLight),
                    Triple(R.string.uncollected_amount, statistic?.uncollected_amount ?: 0.0, OkColor.redLight),
                )
            )
            Spacer(Modifier.width(16.dp))
            StatisticGroupCard(
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.ic_wallet,
                color = OkColor.purpleLight,
                entries = listOf(
                    Triple(R.string.wechat_pay, statistic?.wechat_amount ?: 0.0, OkColor.greenLight),
                    Triple(R.string.ali_pay, statistic?.alipay_amount ?: 0.0, OkColor.blueLight),
                    Triple(R.string.cash_pay, statistic?.cash_amount ?: 0.0, OkColor.purpleLight),
                    Triple(R.string.customer_gift_deduction, statistic?.customer_gift_amount ?: 0.0, OkColor.orangeLight),
                    Triple(R.string.member_balance_pay, statistic?.member_balance_amount ?: 0.0, OkColor.orangeLight),
                )
            )
        }

        Spacer(Modifier.height(16.dp))

        // With any floor selected, the member card passes masked, so its values show as a dash
        // rather than amounts that don't apply per floor.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // 选中楼层筛选时不展示会员充值/赠送金额
            StatisticGroupCard(
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.ic_member_color,
                color = OkColor.orangeLight,
                entries = listOf(
                    Triple(R.string.recharge_total, statistic?.recharge_amount ?: 0.0, OkColor.greenLight),
                    Triple(R.string.gift_total, statistic?.gift_amount ?: 0.0, OkColor.orangeLight),
                ),
                masked = state.selectedFloors.isNotEmpty(),
            )
            Spacer(Modifier.width(16.dp))
            // Counts are converted to Double to share the card's value type; whole numbers then
            // print without decimals, and showCurrency false drops the "¥" prefix, so 7 shows as
            // "7".
            StatisticGroupCard(
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.ic_order,
                color = OkColor.cyanLight,
                entries = listOf(
                    Triple(R.string.pending_count, (statistic?.pending_count ?: 0).toDouble(), OkColor.cyanLight),
                    Triple(R.string.collected_count, (statistic?.collected_count ?: 0).toDouble(), OkColor.indigoDark),
                    Triple(R.string.uncollected_count, (statistic?.uncollected_count ?: 0).toDouble(), OkColor.redLight),
                ),
                showCurrency = false,
            )
        }
    }
}

/**
 * Draws one white rounded card: a coloured circular icon on the start side and a vertical list of
 * label/value rows. Thin dividers separate the rows, and every row's value is replaced by a dash
 * when masked is true.
 */
@Composable
fun StatisticGroupCard(
    modifier: Modifier,
    iconRes: Int,
    color: Color,
    entries: List<Triple<Int, Double, Color>>,
    showCurrency: Boolean = true,
    masked: Boolean = false,
) {
    // Clipping comes before the background so the white fill follows the 16dp rounded corners.
    // Padding comes after, so the 20dp inset lies inside the card.
    Row(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white)
            .padding(20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(color),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = OkColor.white
            )
        }

        Spacer(Modifier.width(20.dp))

        // The last index decides where dividers go: with three entries, dividers follow rows 0 and
        // 1 only.
        val lastIndex = entries.lastIndex
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            entries.forEachIndexed { index, entry ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .size(10.dp)
                            .clip(CircleShape)
                            .background(entry.third)
                    )

                    Spacer(Modifier.width(12.dp))

                    // The label takes the remaining width through weight, which pushes the value
                    // text to the end edge of the row.
                    Text(
                        text = stringResource(entry.first),
                        modifier = Modifier.weight(1f),
                        color = OkColor.grayNatural,
                        fontSize = 15.sp
                    )

                    // Masking replaces every value in the card, including zeros, so a masked card
                    // never shows formatted numbers.
                    Text(
                        text = if (masked) "—" else formatStatValue(entry.second, showCurrency),
                        color = OkColor.grayDark2,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = dinFamily,
                        textAlign = TextAlign.End,
                    )
                }
                if (index != lastIndex) {
                    // Padding is applied before the background, so the 1dp line starts 22dp in:
                    // the 10dp dot plus the 12dp spacer. This lines it up with the label text.
                    Spacer(
                        Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .padding(start = 22.dp)
                            .background(OkColor.grayLight5)
                    )
                }
            }
        }
    }
}

/**
 * 楼层多选 Chip：选中时渐变背景、白色文字；未选中时白色背景、深灰文字。
 */
@Composable
private fun FloorFilterChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(8.dp)
    val modifier = Modifier
        .height(36.dp)
        .clip(shape)
        .let {
            // The chip is clipped before either background, so both the gradient and the white
            // fill keep the 8dp corners.
            if (selected) it.background(OkColor.gradientPrimary)
            else it.background(OkColor.white)
        }
        .clickable(onClick = onClick)
        .padding(horizontal = 18.dp)

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = if (selected) OkColor.white else OkColor.grayDark3,
            fontSize = 14.sp,
            maxLines = 1,
        )
    }
}

/**
 * 将统计值格式化为展示字符串：整数不带小数，否则保留两位小数；货币以 "¥" 前缀。
 */
private fun formatStatValue(value: Double, showCurrencySymbol: Boolean = true): String {
    // Whole values print without decimals, e.g. 120.0 becomes "120" and -3.0 becomes "-3", since
    // -3.0 % 1.0 is -0.0, which equals 0.0.
    val num = if (value % 1.0 == 0.0) {
        value.toLong().toString()
    } else {
        // Non-whole values are rounded to two places with Locale.US, so the separator is always a
        // dot whatever the device locale: 3.456 gives "3.46", 0.5 gives "0.50". NaN and infinities
        // also land here, since their remainder is NaN.
        java.lang.String.format(Locale.US, "%.2f", value)
    }
    // With the currency flag the prefix is added to the already-formatted number, e.g. 12.5
    // becomes "¥12.50".
    return if (showCurrencySymbol) "¥$num" else num
}
