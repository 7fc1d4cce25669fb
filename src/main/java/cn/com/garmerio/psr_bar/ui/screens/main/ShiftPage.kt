/*
 * Shows a shift-handover dialog backed by ShiftViewModel. It loads the current shift summary and
 * shows shift info, an income breakdown and any uncollected orders. In the cash count, the cashier
 * types how much cash is handed over and how much is kept. Confirming sends both amounts to the
 * view model as a Confirm intent. When the view model answers with OnShiftConfirmed, the page
 * turns the confirmed bill into a receipt bitmap, prints it through MainActivity, shows a toast,
 * closes and calls onPrintDone, in that order.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import android.graphics.Bitmap
import android.graphics.Typeface
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.network.api.ShiftBillReply
import cn.com.garmerio.psr_bar.ui.activities.MainActivity
import cn.com.garmerio.psr_bar.ui.components.SimpleDialog
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.utils.ShiftReceiptImageUtils
import cn.com.garmerio.psr_bar.vm.main.ShiftContract
import cn.com.garmerio.psr_bar.vm.main.ShiftViewModel
import com.blankj.utilcode.util.LogUtils
import es.dmoral.toasty.Toasty
import java.util.Locale
import org.koin.androidx.compose.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

/**
 * Full-screen shift dialog; onClose is invoked for Cancel, outside dismissal and after a confirmed
 * shift, and the view model comes from Koin unless one is passed in.
 */
@Composable
fun ShiftPage(
    onClose: () -> Unit = {},
    viewModel: ShiftViewModel = koinViewModel()
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Re-reads the view model's state whenever it changes, passing the lifecycle's current state
    // as observed by Compose as the collection's lifecycle state.
    val uiState = viewModel.collectAsState(lifecycle.currentStateAsState().value).value
    val context = LocalContext.current
    // Toasts are shown with the application context rather than the composition's context,
    // including after the dialog has closed.
    val toastContext = context.applicationContext

    val handoverCash = remember { mutableStateOf("") }
    val keepCash = remember { mutableStateOf("") }

    val showConfirmDialog = remember { mutableStateOf(false) }

    // Null until a summary has loaded; it drives the prefill of the kept-cash field and the
    // starting cash in the cash count.
    val prevKeep = uiState.summary?.prev_keep_cash

    // 保留现金为空时，用上次保留的数额预填。
    LaunchedEffect(prevKeep) {
        // Fills the field only while it is empty, so a later refresh never overwrites what the
        // cashier typed. For example, 150.5 becomes "150.50", while 0.0 leaves the field empty so
        // the "0.00" placeholder shows.
        if (prevKeep != null && keepCash.value.isEmpty()) {
            keepCash.value = if (prevKeep == 0.0) "" else String.format(Locale.US, "%.2f", prevKeep)
        }
    }

    // Keyed on Unit, so the summary is fetched once each time the page enters composition; the
    // Refresh button triggers later fetches.
    LaunchedEffect(Unit) { viewModel.refresh() }

    // One-off events from the view model; toasts map one-to-one onto the four ToastType values.
    viewModel.collectSideEffect { effect ->
        when (effect) {
            is ShiftContract.SideEffect.ShowToast -> {
                when (effect.type) {
                    ToastType.SUCCESS -> Toasty.success(toastContext, effect.msg).show()
                    ToastType.ERROR -> Toasty.error(toastContext, effect.msg).show()
                    ToastType.INFO -> Toasty.info(toastContext, effect.msg).show()
                    ToastType.WARNING -> Toasty.warning(toastContext, effect.msg).show()
                }
            }

            is ShiftContract.SideEffect.ShowError -> {
                // Errors are only logged here; what the user sees comes from the loading and
                // load-failed texts or from toasts.
                LogUtils.d("ShiftPageError: ${effect.error.message}")
            }

            is ShiftContract.SideEffect.OnShiftConfirmed -> {
                // 打印交班小票；无论打印成败都关闭弹窗并提示。
                // The bill is read from the view model's state: the effect can arrive before a
                // recomposition has brought the reduced state into uiState.
                viewModel.container.stateFlow.value.confirmedBill?.let { bill ->
                    try {
                        // Printing needs MainActivity. If the context is anything else, or
                        // confirmedBill is null, nothing is printed, but the toast, close and
                        // onPrintDone still run.
                        val activity = context as? MainActivity
                        val bitmap = buildShiftBitmap(activity, bill)
                        if (bitmap != null && activity != null) {
                            activity.printBitmapInMainActivity(bitmap)
                        }
                    } catch (e: Exception) {
                        LogUtils.e("打印交班小票失败: ${e.message}")
                    }
                }
                // Runs after the print attempt whether or not it succeeded.
                Toasty.success(toastContext, toastContext.getString(R.string.shift_confirmed)).show()
                onClose()
                // Called after onClose, so the view model learns that printing is finished only
                // once the dialog has been asked to close.
                viewModel.onPrintDone()
            }
        }
    }

    // usePlatformDefaultWidth is false, so the width comes from the Column modifiers; a back press
    // or outside tap acts like Cancel.
    Dialog(
        onDismissRequest = { onClose() },
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // Modifier order matters here. The outer 48dp padding is margin, clip and background give
        // the rounded white panel, the 32dp padding is inner space, and verticalScroll lets
        // content taller than 86% of the height scroll inside the panel.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.86f)
                .padding(horizontal = 48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(OkColor.white)
                .padding(32.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.shift_title),
                color = OkColor.grayDark3,
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(16.dp))

            val summary = uiState.summary
            // Summary is checked first, so an already loaded summary stays visible during a
            // refresh; the loading text appears only when nothing has loaded, and the failure text
            // only when loading has stopped without a summary.
            if (summary != null) {
                // 交班信息
                ShiftCard(stringResource(R.string.shift_info)) {
                    ShiftStaffContent(summary)
                }
                Spacer(Modifier.height(16.dp))

                // s is the nested amounts object; summary holds the shift identity and
                // prev_keep_cash.
                val s = summary.summary

                // 收入汇总
                ShiftCard(stringResource(R.string.shift_income)) {
                    ShiftOrderContent(s)
                }
                Spacer(Modifier.height(16.dp))

                // 未收款
                if (s.uncollected_count > 0) {
                    ShiftCard(stringResource(R.string.shift_uncollected)) {
                        ShiftUncollectedContent(s)
                    }
                    Spacer(Modifier.height(16.dp))
                }

                // 现金清点
                ShiftCard(stringResource(R.string.shift_cash_check)) {
                    // The starting cash is the cash kept from the previous shift, or 0.00 when
                    // none was reported.
                    ShiftAmountRow(
                        stringResource(R.string.shift_initial_cash),
                        prevKeep ?: 0.0
                    )
                    ShiftCashCheckContent(prevKeep, summary, handoverCash, keepCash)
                }
                Spacer(Modifier.height(24.dp))
            } else if (uiState.isLoading) {
                Text(
                    text = stringResource(R.string.loading),
                    color = OkColor.grayNatural
                )
            } else {
                Text(
                    text = stringResource(R.string.shift_load_failed),
                    color = OkColor.grayNatural
                )
            }

            // 操作按钮
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel and Refresh are always enabled.
                ShiftActionButton(
                    text = stringResource(R.string.cancel),
                    brush = OkColor.gradientSecondary,
                    enabled = true,
                    onClick = { onClose() },
                    modifier = Modifier.width(150.dp)
                )
                ShiftActionButton(
                    text = stringResource(R.string.shift_refresh),
                    brush = OkColor.gradientSecondary,
                    enabled = true,
                    onClick = { viewModel.refresh() },
                    modifier = Modifier.width(150.dp)
                )
                // Enabled only once a summary exists and no confirmation is in flight; it opens a
                // second confirmation dialog instead of sending the intent directly.
                ShiftActionButton(
                    text = stringResource(R.string.shift_confirm_btn),
                    brush = OkColor.gradientPrimary,
                    enabled = uiState.summary != null && !uiState.isConfirming,
                    onClick = { showConfirmDialog.value = true },
                    modifier = Modifier.width(200.dp)
                )
            }
        }
    }

    // Composed outside the main Dialog, so it shows as a separate window on top of it.
    if (showConfirmDialog.value) {
        // Hides itself before sending Confirm. Empty or unparsable fields are sent as null rather
        // than 0.
        SimpleDialog(
            title = stringResource(R.string.shift_confirm_title),
            message = stringResource(R.string.shift_confirm_msg),
            confirmText = stringResource(R.string.shift_confirm_btn),
            cancelText = stringResource(R.string.cancel),
            onDismiss = { showConfirmDialog.value = false },
            onConfirm = {
                showConfirmDialog.value = false
                viewModel.setIntent(
                    ShiftContract.Intent.Confirm(
                        handoverCash = handoverCash.value.toDoubleOrNull(),
                        keepCash = keepCash.value.toDoubleOrNull()
                    )
                )
            }
        )
    }
}

/**
 * A white rounded card with a bold title, a 12dp gap, then the caller's rows in a ColumnScope.
 */
@Composable
private fun ShiftCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white)
            .padding(20.dp)
    ) {
        Text(
            text = title,
            color = OkColor.grayDark3,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(12.dp))
        content()
    }
}

/**
 * A label on the left and a text value on the right, pushed apart by SpaceBetween and shown in the
 * DIN font.
 */
@Composable
internal fun ShiftInfoRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(text = label, color = OkColor.grayNatural, fontSize = 15.sp)
        Text(
            text = value,
            color = OkColor.grayDark3,
            fontSize = 15.sp,
            fontFamily = dinFamily
        )
    }
}

/**
 * Amounts always show two decimals with a dot separator, because Locale.US is used whatever the
 * device locale. Highlighted amounts are larger, bold and carrot-coloured.
 */
@Composable
internal fun ShiftAmountRow(label: String, value: Double, bold: Boolean = false) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(text = label, color = OkColor.grayNatural, fontSize = 15.sp)
        Text(
            text = String.format(Locale.US, "%.2f", value),
            color = if (bold) OkColor.carrot else OkColor.grayDark3,
            fontSize = if (bold) 20.sp else 15.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            fontFamily = dinFamily
        )
    }
}

/**
 * Stateless: the caller owns the text and receives each cleaned edit through onValueChange.
 */
@Composable
internal fun CashInputField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier) {
        Text(
            text = label,
            color = OkColor.grayNatural,
            fontSize = 13.sp,
            modifier = Modifier.padding(bottom = 4.dp)
        )
        TextField(
            value = value,
            onValueChange = { input ->
                // 只保留数字与小数点；出现多个小数点时去掉最后一个
                val cleaned = input.filter { it.isDigit() || it == '.' }
                val normalized = if (cleaned.count { it == '.' } > 1) {
                    cleaned.substringBeforeLast('.') + cleaned.substringAfterLast('.')
                } else {
                    cleaned
                }
                onValueChange(normalized)
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .clip(RoundedCornerShape(12.dp)),
            textStyle = TextStyle(
                fontSize = 18.sp,
                fontFamily = dinFamily
            ),
            placeholder = { Text(text = placeholder, fontSize = 13.sp) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = OkColor.grayLight5,
                unfocusedContainerColor = OkColor.grayLight5,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            )
        )
    }
}

/**
 * A gradient-filled row that acts as a button. When it is disabled, only the click modifier is
 * omitted; its look stays the same.
 */
@Composable
private fun ShiftActionButton(
    text: String,
    brush: Brush,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val clickable = if (enabled) Modifier.clickable(onClick = onClick) else Modifier
    Row(
        modifier = modifier
            .height(56.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(brush)
            .then(clickable),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = text, color = OkColor.white, fontSize = 16.sp)
    }
}

/** 生成交班小票 Bitmap，根据打印机纸宽选择 58/80 排版；activity 为空时返回 null。 */
private fun buildShiftBitmap(activity: MainActivity?, bill: ShiftBillReply): Bitmap? {
    // Returns null first, so no assets are read without an activity.
    if (activity == null) return null
    val assets = activity.assets
    // The three typefaces are loaded from assets on every call and passed to the receipt renderer.
    val fontFamilyAli = Typeface.createFromAsset(assets, "fonts/ali_puhui.ttf")
    val fontFamilyAlkatip = Typeface.createFromAsset(assets, "fonts/alkatip.ttf")
    val fontDin = Typeface.createFromAsset(assets, "fonts/din.otf")
    // Only the exact tag "ug" selects the "ug" layout; every other language tag prints in "zh".
    val language = if (LocalSettingUtils.currentLanguageTag == "ug") "ug" else "zh"
    // A paperWidth of 576 or more uses the 80 layout, and anything narrower uses the 58 layout.
    return if (LocalSettingUtils.getLocalPrinterSetting().paperWidth >= 576) {
        ShiftReceiptImageUtils.getBitmap80(
            bill, language, fontFamilyAli, fontFamilyAlkatip, fontDin
        )
    } else {
        ShiftReceiptImageUtils.getBitmap58(
            bill, language, fontFamilyAli, fontFamilyAlkatip, fontDin
        )
    }
}
