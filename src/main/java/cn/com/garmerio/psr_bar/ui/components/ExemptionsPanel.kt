/*
 * Shows a modal dialog for taking a small amount off an order: the user types the amount on an
 * on-screen keypad and the dialog shows the order amount, the typed amount and the amount still
 * due. ExemptionsPanel holds the typed text as its only state; ExemptionKeyboard is stateless and
 * sends each key press back through callbacks that edit that text, which triggers recomposition
 * and recomputes the derived amounts. AmountRow and ActionButton only draw what they are given.
 * Confirming hands the parsed amount to the caller, who decides whether to close the dialog.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily

/**
 * 抹零弹窗
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExemptionsPanel(
    orderAmount: Double, // 订单金额（传入参数）
    onRequestDismiss: () -> Unit,
    onConfirm: (Double) -> Unit
) {

    // 输入框：抹零金额（元）
    var exemptionInput by remember { mutableStateOf("") }
    // Text that is empty or is just "." does not parse, so it counts as 0.0; the keypad can only
    // produce digits and at most one dot.
    val exemptionAmount = exemptionInput.toDoubleOrNull() ?: 0.0
    // Worked example: an order of 100.50 with input "0.5" gives 100.00, and input "150" gives
    // -49.5, which is raised to 0.00.
    val receivableAmount = (orderAmount - exemptionAmount).coerceAtLeast(0.0) // 实际应收（订单金额-抹零，不小于0）

    // With outside taps disabled, the dialog closes only through the back press, which reaches
    // onDismissRequest, or through the cancel button; turning off the platform default width lets
    // the fixed 800dp width take effect.
    BasicAlertDialog(
        onDismissRequest = onRequestDismiss,
        modifier = Modifier.width(800.dp),
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {

        // Forces left-to-right layout so the amounts stay on the left and the keypad on the right,
        // even under a right-to-left locale.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(OkColor.white)
                    .padding(24.dp),
                horizontalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // 左侧：金额信息与操作按钮
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Amounts are shown rounded to two decimals; the typed amount below is not.
                    AmountRow(label = "订单金额", value = "%.2f".format(orderAmount), hint = null, isHighlight = false)
                    // Shows the raw typed text, so a partly typed value such as "12." appears
                    // exactly as entered, and an empty input shows a blank box.
                    AmountRow(label = "抹零金额", value = exemptionInput, hint = null, isHighlight = true)
                    AmountRow(label = "应收金额", value = "%.2f".format(receivableAmount), hint = null, isHighlight = false)

                    Spacer(modifier = Modifier.height(8.dp))

                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        ActionButton(text = "取消", backgroundColor = OkColor.grayLight2, onClick = onRequestDismiss)
                        // Passes the parsed typed amount, not the amount due, and does not clear
                        // the input; the dialog stays on screen until the caller stops composing
                        // it.
                        ActionButton(text = "确定", backgroundColor = OkColor.carrot, onClick = { onConfirm(exemptionAmount) })
                    }
                }

                // 右侧：数字键盘
                Column(modifier = Modifier.width(272.dp)) {
                    // Every edit is a string append or trim on exemptionInput. The dot handler
                    // adds a dot only if none is present, and dropLast on an empty string leaves
                    // it empty, so deleting from an empty input does nothing.
                    ExemptionKeyboard(
                        onDigitClick = { digit -> exemptionInput += digit },
                        onDotClick = { if (!exemptionInput.contains(".")) exemptionInput += "." },
                        onDeleteClick = { exemptionInput = exemptionInput.dropLast(1) }
                    )
                }
            }

        }

    }
}

/**
 * 金额行（订单信息区用）
 */
@Composable
fun AmountRow(label: String, value: String, hint: String?, isHighlight: Boolean) {
    // The fully qualified layout names resolve to the same Column, Row and Spacer that the imports
    // provide.
    androidx.compose.foundation.layout.Column(modifier = Modifier) {
        androidx.compose.foundation.layout.Row(
            modifier = Modifier.height(60.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 100dp label width is what the hint's start padding below lines up with.
            Text(
                text = label,
                color = OkColor.grayLight2,
                fontSize = 16.sp,
                modifier = Modifier.width(100.dp)
            )
            // Clipping comes before the background, so the fill follows the rounded 8dp corners.
            Box(
                modifier = Modifier
                    .width(280.dp)
                    .height(60.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (isHighlight) OkColor.white else Color.Transparent)
                    .then(
                        if (isHighlight)
                            Modifier.padding(1.dp).clip(RoundedCornerShape(7.dp)).background(OkColor.white).padding(1.dp).clip(RoundedCornerShape(6.dp)).background(OkColor.white)
                        else Modifier
                    )
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = value, color = if (isHighlight) OkColor.carrot else OkColor.grayDark3, fontSize = 24.sp, fontFamily = dinFamily)
                }
            }

            androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(16.dp))

            // 单位
            Text(
                text = "元",
                color = OkColor.grayLight2,
                fontSize = 16.sp
            )
        }
        // When a hint is given it appears under the value box, indented by the 100dp label width.
        if (hint != null) {
            Text(
                text = hint,
                color = OkColor.grayLight3,

                fontSize = 12.sp,
                modifier = Modifier.padding(start = 100.dp, top = 4.dp)
            )
        }
    }
}

// 抹零弹窗底部按钮
@Composable
private fun ActionButton(
    text: String,
    backgroundColor: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The caller's modifier is applied first. Clipping comes before clickable so the ripple keeps
    // to the rounded shape, and clickable comes before padding so the padded area responds to taps
    // too.
    Box(
        modifier = modifier
            .height(48.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .clickable { onClick() }
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = OkColor.white,

            fontSize = 14.sp
        )
    }
}

/**
 * Lays out a 3-by-4 keypad. Three 80dp keys take 240dp of the 272dp column, so SpaceBetween leaves
 * two 16dp gaps, which match the 16dp spacing between rows.
 */
@Composable
fun ExemptionKeyboard(
    onDigitClick: (String) -> Unit,
    onDotClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // 第一行：1, 2, 3
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            ExemptionKey("1") { onDigitClick("1") }
            ExemptionKey("2") { onDigitClick("2") }
            ExemptionKey("3") { onDigitClick("3") }
        }
        // 第二行：4, 5, 6
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            ExemptionKey("4") { onDigitClick("4") }
            ExemptionKey("5") { onDigitClick("5") }
            ExemptionKey("6") { onDigitClick("6") }
        }
        // 第三行：7, 8, 9
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            ExemptionKey("7") { onDigitClick("7") }
            ExemptionKey("8") { onDigitClick("8") }
            ExemptionKey("9") { onDigitClick("9") }
        }
        // 第四行：0, ., delete
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Zero goes through the same digit callback, so leading zeros such as "00" are kept in
            // the text, although they parse to the same number.
            ExemptionKey("0") { onDigitClick("0") }
            ExemptionKey(".") { onDotClick() }
            // The delete key is built inline because ExemptionKey only shows text; it keeps the
            // same 80dp size, corners and colour as the other keys.
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(OkColor.grayLight4)
                    .clickable { onDeleteClick() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = androidx.compose.ui.res.painterResource(R.drawable.ic_delete),
                    contentDescription = "删除",
                    modifier = Modifier.size(32.dp),
                    tint = OkColor.grayDark3
                )
            }
        }

    }
}

/**
 * Shared drawing for every text key, so all the keys have the same size and tap area.
 */
@Composable
private fun ExemptionKey(text: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(80.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(OkColor.grayLight4)
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = OkColor.grayDark3,

            fontSize = 32.sp,
            fontFamily = dinFamily,
        )
    }
}
