/*
 * Shows one day's sales broken down by dish. On first composition it asks the view model for
 * today's details. A date chip opens a picker limited to the last 180 days, and the chosen day is
 * sent back as a `SelectDay` intent. The view model's state supplies `selectedDay` and
 * `detailForDay`, which are grouped by food id into ranked rows plus a totals line. Side effects
 * from the same view model trigger printing, toasts and error logging, and `DetailsItem` draws
 * each grouped row.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.ui.activities.MainActivity
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.SummaryDetailsContract.Intent
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.SummaryDetailsContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.SummaryDetailsViewModel
import es.dmoral.toasty.Toasty
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Date
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

@Composable
fun SummaryDetailsPage(
    modifier: Modifier,
    isRTL: Boolean = false,
    model: SummaryDetailsViewModel = koinViewModel()
) {

    val lifeCycleOwner = LocalLifecycleOwner.current
    // Collects the view model's state, passing the owner's current lifecycle state as the
    // lifecycle argument, and reads `.value` so every state change recomposes this page.
    val state = model.collectAsState(lifeCycleOwner.lifecycle.currentStateAsState().value).value

    val context = LocalContext.current

    // Keyed on `Unit`, so it runs once when the page enters composition and not on recompositions.
    // It formats today's date from the device clock as yyyy-MM-dd.
    LaunchedEffect(Unit) {
        val nowMills = TimeUtils.getNowMills()
        val today = TimeUtils.date2String(
            Date(nowMills),
            "yyyy-MM-dd"
        )
        model.setIntent(
            Intent.LoadOrderDetailForDay(
                day = today,
            )
        )
    }

    // Each side effect is handled once as it arrives. The `when` covers every effect type and
    // every toast type the code knows.
    model.collectSideEffect {
        when (it) {
            is SideEffect.PrintBitmap -> {
                // Uses a safe cast, so if the context is not a `MainActivity` the print request is
                // dropped without any message.
                val act = context as? MainActivity
                act?.printBitmapInMainActivity(it.bitmap)
            }

            is SideEffect.ShowToast -> when (it.type) {
                ToastType.SUCCESS -> {
                    Toasty.success(context, it.msg).show()
                }

                ToastType.ERROR -> {
                    Toasty.error(context, it.msg).show()
                }

                ToastType.INFO -> {
                    Toasty.info(context, it.msg).show()
                }

                ToastType.WARNING -> {
                    Toasty.warning(context, it.msg).show()
                }
            }

            is SideEffect.ShowError -> {
                // Errors are only written to the log. The user sees nothing unless the view model
                // also sends a toast.
                LogUtils.e("SummaryDetailsPage: ${it.error.stackTraceToString()}")
            }
        }
    }

    // calendar
    var showPicker by remember { mutableStateOf(false) }

    // The dialog and its remembered bounds exist only while `showPicker` is true. Closing the
    // picker drops them, and reopening it recomputes `ld` from the current date.
    if (showPicker) {
        val ld = remember { LocalDate.now() }

        // The latest selectable instant is midnight today at UTC+8, as epoch millis. For example,
        // that midnight falls at 16:00 UTC on the previous day.
        val maxTime = remember(ld) {
            val timeZone = ZoneOffset.of("+8")
            val start = ld.atStartOfDay(timeZone).toInstant().toEpochMilli()
            start
        }

        // The earliest selectable instant is midnight 180 days before `ld`, using the same fixed
        // +8 offset as `maxTime`, so the range spans 181 calendar days.
        val minTime = remember(ld) {
            val timeZone = ZoneOffset.of("+8")
            val start = ld.minusDays(180)
                .atStartOfDay(timeZone).toInstant().toEpochMilli()
            start
        }

        // Before any day is selected, the picker starts on `ld`. `LocalDate.toString` gives the
        // same yyyy-MM-dd form that the initial load uses.
        val selectedDay = state.selectedDay.ifBlank { ld.toString() }
        DayPickerDialog(
            initialDay = selectedDay,
            minMillis = minTime,
            maxMillis = maxTime,
            onDismiss = { showPicker = false }
        ) { time ->
            showPicker = false
            // The picker is closed first, then the picked millis are converted with
            // `millisToBusinessDay` and sent as the new day.
            model.setIntent(
                Intent.SelectDay(
                    day = millisToBusinessDay(time),
                )
            )
        }
    }

    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white),
    ) {
        Spacer(modifier = Modifier.height(16.dp))

        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shows `state.selectedDay` as it stands, which can be blank until the view model
            // fills it.
            DateChip(
                selectedDay = state.selectedDay,
                onClick = {
                    showPicker = true
                }
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The header column weights (.5, 2, 2, 1, 1) match those in `DetailsItem`, so header
            // and rows line up. Changing one set means changing the other.
            Text(
                stringResource(R.string.rank),
                modifier = Modifier.weight(.5f),
                textAlign = TextAlign.Center,
            )
            Text(stringResource(R.string.dish_name), modifier = Modifier.weight(2f))
            Text(stringResource(R.string.unit_price), modifier = Modifier.weight(2f))
            Text(
                stringResource(R.string.quantity_record),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center
            )
            Text(
                stringResource(R.string.amount_record),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.End,
            )
        }

        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
        ) {
            // A null list is treated as empty, which shows no rows and totals of 0.
            val detail = state.detailForDay ?: emptyList()
            // `groupBy` keeps groups in order of each food id's first appearance. The rank shown
            // is therefore that order, not a sort by quantity or amount.
            val details = detail.groupBy {
                it.food_id
            }

            // total
            val totalQty = details.values.sumOf {
                it.sumOf { detail -> detail.food_quantity }
            }
            // Each line is worth price × weight when particlable, otherwise price × quantity.
            // Lines are summed per group, then the groups are summed, and `reduceOrNull` falls
            // back to 0f when there is nothing to add. Example: a particlable line at 12.5 with
            // weight 0.4 gives 5.0, a line at 8 with quantity 3 gives 24, and the total is 29.0.
            val totalAmount = details.values.map { orderList ->
                orderList.map { detail ->
                    detail.price * (if (detail.food_is_particlable) detail.food_weight else detail.food_quantity.toFloat())
                }.reduceOrNull { acc, value -> acc + value } ?: 0f
            }.reduceOrNull { acc, value -> acc + value } ?: 0f

            LazyColumn(
                modifier = Modifier.weight(1f),
            ) {
                // `first()` cannot fail here, because `groupBy` never produces an empty group.
                itemsIndexed(details.values.toList()) { index, detailsList ->
                    val detail = detailsList.first()
                    val quantity = detailsList.sumOf { it.food_quantity }
                    val amount = detailsList.map {
                        it.price * (if (it.food_is_particlable) it.food_weight else it.food_quantity.toFloat())
                    }.reduceOrNull { acc, value -> acc + value } ?: 0f
                    // `itemsIndexed` counts from zero, so 1 is added to show a one-based rank.
                    DetailsItem(
                        index = index + 1,
                        name = if (isRTL) detail.food_name_ug else detail.food_name_zh,
                        price = detail.price,
                        quantity = quantity,
                        amount = amount,
                    )
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A right-aligned label for the totals row, placed before the quantity and amount
                // totals.
                Text(
                    stringResource(R.string.total_money),
                    modifier = Modifier.weight(4.5f),
                    color = OkColor.grayDark2,
                    textAlign = TextAlign.End,
                )
                Text(
                    text = "$totalQty",
                    modifier = Modifier.weight(1f),
                    color = OkColor.grayDark2,
                    fontFamily = dinFamily,
                    textAlign = TextAlign.Center,
                )
                // The total uses the same ¥ prefix and `to2Decimal().removeTail()` formatting as
                // the row amounts.
                Text(
                    text = "\u00A5${totalAmount.to2Decimal().removeTail()}",
                    modifier = Modifier.weight(1f),
                    color = OkColor.carrot,
                    fontFamily = dinFamily,
                    textAlign = TextAlign.End,
                )
            }
        }
    }
}

/**
 * Draws one grouped dish row from values already computed by the caller. It holds no state of its
 * own.
 */
@Composable
fun DetailsItem(
    index: Int,
    name: String,
    price: Float,
    quantity: Int,
    amount: Float,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "${index}",
            modifier = Modifier.weight(.5f),
            fontFamily = dinFamily,
            textAlign = TextAlign.Center
        )
        Text(
            name,
            modifier = Modifier.weight(2f),
        )
        // The unit price uses the same currency formatting as the amount column.
        Text(
            text = "\u00A5${price.to2Decimal().removeTail()}",
            modifier = Modifier.weight(2f),
            fontFamily = dinFamily
        )
        Text(
            text = "$quantity",
            modifier = Modifier.weight(1f),
            fontFamily = dinFamily,
            textAlign = TextAlign.Center,
        )
        // The amount is shown in carrot color, right-aligned, matching the total amount in the
        // summary row.
        Text(
            text = "\u00A5${amount.to2Decimal().removeTail()}",
            modifier = Modifier.weight(1f),
            color = OkColor.carrot,
            fontFamily = dinFamily,
            textAlign = TextAlign.End,
        )
    }
}
