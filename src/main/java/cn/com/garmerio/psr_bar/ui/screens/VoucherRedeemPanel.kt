/*
 * A two-stage dialog for redeeming a voucher. It reads everything from OrderFoodContract.State and
 * passes each user action back through a callback. While state.voucherCert is null, it shows a
 * code field and a verify button. Once a certificate is present, it shows the certificate and then
 * one of three bodies: the combo option list, a cash deduction notice, or a searchable manual food
 * picker. Whether redemption is allowed depends on which body is showing and on the selection
 * state.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.VoucherCertificate
import cn.com.garmerio.psr_bar.data.VoucherComboOption
import cn.com.garmerio.psr_bar.data.VoucherComboProduct
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal
import cn.com.garmerio.psr_bar.vm.OrderFoodContract

/**
 * 代金券核销面板。
 * 两阶段流程：
 * - 阶段 1：输入券码 → 验证；
 * - 阶段 2：展示凭证，按类型展示套餐选项 / 现金抵扣提示 / 手动选品，再确认核销。
 */
@Composable
fun VoucherRedeemPanel(
    state: OrderFoodContract.State,
    foods: List<Food>,
    onDismiss: () -> Unit,
    onCodeChange: (String) -> Unit,
    onVerify: () -> Unit,
    onRescan: () -> Unit,
    onOptionSelect: (Int) -> Unit,
    onManualFoodChange: (Int, Int) -> Unit,
    onManualSearch: (String) -> Unit,
    onRedeem: () -> Unit,
) {
    // usePlatformDefaultWidth is false so the card's own 520.dp width decides the dialog size,
    // rather than the platform's default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // 居中卡片
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 64.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The 660.dp height cap lets the weighted scroll area below shrink. The bottom buttons
            // then stay inside the card even when the certificate body is long.
            Column(
                modifier = Modifier
                    .width(520.dp)
                    .heightIn(max = 660.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(OkColor.white)
                    .padding(20.dp),
            ) {
                // 标题 + 关闭
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(R.string.voucher_redeem),
                        color = OkColor.grayDark2,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                    )
                    // Tapping the close icon calls the same onDismiss as an outside tap or back
                    // press, so both ways of closing go through one path.
                    Icon(
                        Icons.Filled.Close,
                        contentDescription = null,
                        tint = OkColor.grayLight1,
                        modifier = Modifier
                            .size(24.dp)
                            .clickable { onDismiss() },
                    )
                }
                Spacer(Modifier.height(12.dp))

                // The certificate is read once into a local so that the smart cast to non-null
                // holds for the whole else branch.
                val cert = state.voucherCert
                if (cert == null) {
                    // 输入 / 扫码阶段
                    VoucherInputStage(
                        input = state.voucherCodeInput,
                        verifying = state.voucherVerifying,
                        onCodeChange = onCodeChange,
                        onVerify = onVerify,
                    )
                } else {
                    // 核销阶段
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .verticalScroll(rememberScrollState()),
                    ) {
                        VoucherCertCard(cert)
                        Spacer(Modifier.height(12.dp))
                        // combo 选项段：仅在 mapped=true 时渲染
                        when {
                            // Branch order matters here. A mapped certificate with options always
                            // shows the combo section, even when its voucher_type is 1. The cash
                            // notice only appears for certificates that are unmapped or mapped
                            // with no options.
                            cert.mapped && cert.options.isNotEmpty() -> {
                                VoucherComboSection(
                                    options = cert.options,
                                    selectedIndex = state.voucherSelectedOptionIndex,
                                    onOptionSelect = onOptionSelect,
                                )
                            }
                            // voucher_type 1 takes the branch that only states the face value as a
                            // deduction. It renders no picker, so no selection is needed.
                            cert.voucher_type == 1 -> {
                                // cash 不需要选 SKU，但提示一下用户
                                Text(
                                    stringResource(R.string.voucher_cash_deduct, cert.face_value.to2Decimal().removeTail()),
                                    color = OkColor.greenLight,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                            else -> {
                                // manual 段：手动选品
                                VoucherManualSection(
                                    keyword = state.voucherManualKeyword,
                                    counts = state.voucherManualCounts,
                                    foods = foods,
                                    onKeywordChange = onManualSearch,
                                    onFoodChange = onManualFoodChange,
                                )
                            }
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    // 底部按钮
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Rescan stays enabled during verification of the earlier stage but is
                        // disabled while a redemption is in flight. This stops the certificate
                        // being dropped mid-request.
                        Button(
                            onClick = onRescan,
                            enabled = !state.voucherRedeeming,
                            colors = ButtonDefaults.buttonColors(containerColor = OkColor.grayLight2),
                            modifier = Modifier.weight(1f),
                        ) {
                            Text(stringResource(R.string.voucher_rescan), color = OkColor.grayDark2)
                        }
                        Spacer(Modifier.width(12.dp))
                        // The when result is combined with the not-redeeming flag, so every case
                        // is blocked while a request runs. For example, a mapped certificate with
                        // three options and a selected index of -1 gives false, and an index of 2
                        // gives true.
                        val canRedeem = when {
                            // An index outside cert.options.indices counts as no choice. This
                            // covers both a default sentinel and a stale index left over from an
                            // earlier certificate with more options.
                            cert.mapped && cert.options.size > 1 -> state.voucherSelectedOptionIndex in cert.options.indices
                            // For a non-cash certificate that is unmapped or mapped with no
                            // options, the manual picker must hold at least one entry in
                            // voucherManualCounts before redeeming is allowed. An empty map keeps
                            // the button disabled.
                            (!cert.mapped || cert.options.isEmpty()) && cert.voucher_type != 1 -> state.voucherManualCounts.isNotEmpty()
                            else -> true
                        } && !state.voucherRedeeming
                        // The confirm button takes twice the width of Rescan through weight 2f
                        // against 1f.
                        Button(
                            onClick = onRedeem,
                            enabled = canRedeem,
                            colors = ButtonDefaults.buttonColors(containerColor = OkColor.carrot),
                            modifier = Modifier.weight(2f),
                        ) {
                            // While redeeming, the label is swapped for a small spinner in the
                            // same button (VoucherRedeemButtonContent). The button keeps its place
                            // instead of the layout shifting.
                            VoucherRedeemButtonContent(state, cert)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders the first stage: the code field plus a verify button. Both are driven only by the input
 * text and the verifying flag.
 */
@Composable
private fun VoucherInputStage(
    input: String,
    verifying: Boolean,
    onCodeChange: (String) -> Unit,
    onVerify: () -> Unit,
) {
    // The field is disabled while verifying, so the code cannot change under an in-flight check.
    // The IME Done action calls onVerify, letting a keyboard or scanner submit the code without
    // tapping the button.
    OutlinedTextField(
        value = input,
        onValueChange = onCodeChange,
        placeholder = { Text(stringResource(R.string.voucher_input_hint)) },
        singleLine = true,
        enabled = !verifying,
        modifier = Modifier.fillMaxWidth(),
        keyboardOptions = KeyboardOptions(
            imeAction = androidx.compose.ui.text.input.ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = { onVerify() }),
    )
    Spacer(Modifier.height(12.dp))
    // A blank or whitespace-only code keeps the verify button disabled. For example, "   " gives
    // false and "AB12" gives true while not verifying.
    val canVerify = input.isNotBlank() && !verifying
    Button(
        onClick = onVerify,
        enabled = canVerify,
        colors = ButtonDefaults.buttonColors(containerColor = OkColor.carrot),
        modifier = Modifier.fillMaxWidth(),
    ) {
        if (verifying) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = OkColor.white,
                strokeWidth = 2.dp,
            )
        } else {
            Text(stringResource(R.string.voucher_verify), color = OkColor.white)
        }
    }
}

/**
 * Shows the verified certificate's title, face value, paid amount and expiry. Both amounts are
 * formatted through to2Decimal and then removeTail.
 */
@Composable
private fun VoucherCertCard(cert: VoucherCertificate) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(OkColor.grayLight5)
            .padding(14.dp),
    ) {
        Text(
            text = cert.sku_title,
            color = OkColor.grayDark2,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The face value is built as the localized label, then " ¥", then the formatted
            // amount. It takes the remaining row width so the paid amount is pushed to the right
            // edge.
            Text(
                text = stringResource(R.string.voucher_face_value)
                    .plus(" ¥")
                    .plus(cert.face_value.to2Decimal().removeTail()),
                color = OkColor.carrot,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            Text(
                text = stringResource(R.string.voucher_pay_amount)
                    .plus(" ¥")
                    .plus(cert.pay_amount.to2Decimal().removeTail()),
                color = OkColor.grayDark2,
                fontSize = 13.sp,
            )
        }
        Spacer(Modifier.height(4.dp))
        // expire_time is appended as it arrives on the certificate, with no date formatting
        // applied here.
        Text(
            text = stringResource(R.string.voucher_expire).plus(" ").plus(cert.expire_time),
            color = OkColor.grayLight1,
            fontSize = 12.sp,
        )
    }
}

/**
 * Lists combo options and reports the tapped index through onOptionSelect. It does not track
 * selection itself; the highlight comes only from selectedIndex in state.
 */
@Composable
private fun VoucherComboSection(
    options: List<VoucherComboOption>,
    selectedIndex: Int,
    onOptionSelect: (Int) -> Unit,
) {
    // Only more than one option needs a selector. A single option is listed directly, matching
    // canRedeem, which asks for a choice only when there are more than one.
    if (options.size > 1) {
        Text(
            stringResource(R.string.voucher_choose_option),
            color = OkColor.carrot,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(8.dp))
        // Indexes are positions in the options list. The value sent to onOptionSelect is the same
        // index that canRedeem later checks against cert.options.indices.
        options.forEachIndexed { idx, opt ->
            val selected = idx == selectedIndex
            // Unselected rows get a 0.dp transparent border rather than no border modifier, so the
            // modifier chain keeps the same shape whichever row is selected.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (selected) OkColor.grayLight5 else OkColor.white)
                    .border(
                        width = if (selected) 1.dp else 0.dp,
                        color = if (selected) OkColor.carrot else Color.Transparent,
                        shape = RoundedCornerShape(8.dp),
                    )
                    .clickable { onOptionSelect(idx) }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = opt.option_label.ifBlank {
                            // A blank label falls back to the combo title plus a 1-based number.
                            // For example, index 1 renders as the title followed by " 2".
                            stringResource(R.string.voucher_combo_title).plus(" ").plus(idx + 1)
                        },
                        color = OkColor.grayDark2,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f),
                    )
                    Text(
                        text = "¥".plus(opt.total_price.to2Decimal().removeTail()),
                        color = OkColor.grayLight1,
                        fontSize = 13.sp,
                    )
                }
                // Products are expanded only under the selected option, so the list stays short
                // until a choice is made.
                if (selected) {
                    Spacer(Modifier.height(6.dp))
                    opt.products.forEach { prod ->
                        VoucherProductRow(prod)
                    }
                }
            }
            Spacer(Modifier.height(6.dp))
        }
    } else {
        // 单 option：直接列表展示，无 selector
        Text(stringResource(R.string.voucher_combo_title), color = OkColor.grayDark2, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        // firstOrNull keeps an empty options list from throwing. The combo section is reached only
        // with a non-empty list, so this normally shows the single option's products.
        options.firstOrNull()?.products?.forEach { prod ->
            VoucherProductRow(prod)
        }
    }
}

/**
 * One product row: the Chinese name, the price drawn with a strike-through, and the quantity.
 */
@Composable
private fun VoucherProductRow(prod: VoucherComboProduct) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = prod.food_name_zh,
            color = OkColor.grayDark2,
            fontSize = 13.sp,
            modifier = Modifier.weight(1f),
        )
        // The strike-through marks the product's listed price as not charged, since the item is
        // covered by the voucher combo.
        Text(
            text = "¥".plus(prod.price.to2Decimal().removeTail()),
            color = OkColor.grayLight1,
            fontSize = 13.sp,
            textDecoration = TextDecoration.LineThrough,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "× ".plus(prod.quantity),
            color = OkColor.grayDark2,
            fontSize = 13.sp,
        )
    }
}

/**
 * The manual picker for certificates without a mapped combo. The keyword and the per-food counts
 * both live in state, and changes are reported through onKeywordChange and onFoodChange.
 */
@Composable
private fun VoucherManualSection(
    keyword: String,
    counts: Map<Int, Int>,
    foods: List<Food>,
    onKeywordChange: (String) -> Unit,
    onFoodChange: (Int, Int) -> Unit,
) {
    Text(
        stringResource(R.string.voucher_manual_hint),
        color = OkColor.orangeDark,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
    Spacer(Modifier.height(8.dp))
    OutlinedTextField(
        value = keyword,
        onValueChange = onKeywordChange,
        placeholder = { Text(stringResource(R.string.keyword_search)) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(8.dp))
    // The filtered list is recomputed only when keyword or foods change, not on every
    // recomposition caused by count updates.
    val filtered = remember(keyword, foods) {
        if (keyword.isBlank()) foods
        else foods.filter {
            // The match ignores case and checks both name_zh and name_ug. A food is kept if either
            // name contains the keyword, and a blank keyword keeps every food.
            it.name_zh.contains(keyword, true) || it.name_ug.contains(keyword, true)
        }
    }
    // The 280.dp height cap gives the LazyColumn a bounded height. Without it, a lazy list inside
    // the parent's verticalScroll column would get infinite height constraints and fail at layout.
    LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 280.dp)) {
        for (food in filtered) {
            // Each filtered food is handed, together with the full counts map and onFoodChange, to
            // ManualFoodRow. Counts are keyed by food rather than by filtered position, so they
            // survive changes to the search keyword.
            item { ManualFoodRow(food, counts, onFoodChange) }
        }
    }
}

/**
 * One food of the manual picker: the Chinese name, the price, and minus / count / plus. The count
 * is read from counts by food id (0 when absent), and each button reports the food id with a delta
 * of -1 or +1; the view model keeps the count within the voucher's quota.
 */
@Composable
private fun ManualFoodRow(food: Food, counts: Map<Int, Int>, onFoodChange: (Int, Int) -> Unit) {
    val count = counts[food.id] ?: 0
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = food.name_zh,
            color = OkColor.grayDark2,
            fontSize = 13.sp,
            modifier = Modifier.weight(1f),
        )
        Text(
            text = "¥".plus(food.price.to2Decimal().removeTail()),
            color = OkColor.grayLight1,
            fontSize = 13.sp,
        )
        Spacer(Modifier.width(12.dp))
        ManualCountButton("-", enabled = count > 0) { onFoodChange(food.id, -1) }
        Text(
            text = count.toString(),
            color = if (count > 0) OkColor.carrot else OkColor.grayDark2,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.width(36.dp),
            textAlign = TextAlign.Center,
        )
        ManualCountButton("+", enabled = true) { onFoodChange(food.id, 1) }
    }
}

/**
 * A small square button of the manual picker; a disabled one is drawn lighter and takes no taps.
 */
@Composable
private fun ManualCountButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(28.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(if (enabled) OkColor.grayLight4 else OkColor.grayLight5)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = OkColor.grayDark2, fontSize = 16.sp)
    }
}
