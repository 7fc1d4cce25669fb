/*
 * Shows a food-quantity dialog wired to an Orbit-style view model, plus the numeric keypad pieces
 * it can use. FoodQuantityPanel loads the given food into the view model, renders the view model's
 * state through FoodQuantityPanelDialogContent, and turns the view model's side effects into calls
 * to the caller's callbacks. Confirm, dismiss and gift actions therefore reach the caller only
 * after the view model emits them, not straight from the UI. KeyBoard lays out a 4x3 grid of Key
 * and DeleteKey buttons and reports each press through its three callbacks.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.vm.comp.food_quantity_panel.FoodQuantityPanelContract
import cn.com.garmerio.psr_bar.vm.comp.food_quantity_panel.FoodQuantityPanelViewModel
import com.blankj.utilcode.util.LogUtils
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FoodQuantityPanel(
    viewModel: FoodQuantityPanelViewModel = koinViewModel(),
    food: Food,
    rtl: Boolean,
    onRequestDismiss: () -> Unit,
    onConfirm: (Food) -> Unit,
    onSendGift: (Food) -> Unit,
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val lifecycleState by lifecycle.currentStateAsState()
    // State is read through the view model's Orbit container using the current lifecycle state.
    // Each new state recomposes the dialog content.
    val state by viewModel.collectAsState(lifecycleState)
    // Keyed on food, so both intents are sent again whenever a different food is passed in.
    // LoadFood is always sent before LoadFoodDescriptions.
    LaunchedEffect(food) {
        viewModel.setIntent(FoodQuantityPanelContract.Intent.LoadFood(food))
        viewModel.setIntent(FoodQuantityPanelContract.Intent.LoadFoodDescriptions)
    }

    // Every side effect is routed to the caller: errors are only logged, while the rest map
    // one-to-one onto onConfirm, onRequestDismiss and onSendGift.
    viewModel.collectSideEffect {
        when (it) {
            is FoodQuantityPanelContract.SideEffect.ShowError -> {
                // Falls back to a fixed text when the error has no message.
                LogUtils.d("FoodQuantityError: ${it.error.message ?: "未知错误"}")
            }

            is FoodQuantityPanelContract.SideEffect.OnConfirm -> {
                onConfirm.invoke(it.food)
            }

            is FoodQuantityPanelContract.SideEffect.OnDismiss -> {
                onRequestDismiss.invoke()
            }

            is FoodQuantityPanelContract.SideEffect.OnSendGift -> {
                onSendGift.invoke(it.food)
            }
        }
    }
    // With dismissOnClickOutside off, a tap outside the dialog does nothing. A back press can
    // still invoke onRequestDismiss directly, bypassing the view model.
    BasicAlertDialog(
        onDismissRequest = onRequestDismiss,
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        ),
        modifier = Modifier
            .width(800.dp)
    ) {
        // The content receives the view model itself, so presses inside it can send intents back
        // to the same instance.
        FoodQuantityPanelDialogContent(rtl, state, viewModel)
    }
}

/**
 * The dialog card: the food name, the quantity (or the weight in Kg for particlable foods) with
 * minus and plus buttons, the food's description chips, the keypad, and cancel, gift and confirm
 * buttons. Every press only sends an intent; the values shown come from state alone.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FoodQuantityPanelDialogContent(
    rtl: Boolean,
    state: FoodQuantityPanelContract.State,
    viewModel: FoodQuantityPanelViewModel,
) {
    Column(
        modifier = Modifier
            .width(800.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white)
            .padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = if (rtl) state.food.name_ug else state.food.name_zh,
            color = OkColor.grayDark2,
            fontSize = 18.sp,
        )
        Spacer(Modifier.height(24.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // 数量（按称出售的显示重量）
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Key("-") { viewModel.setIntent(FoodQuantityPanelContract.Intent.OnQuantityMinus) }
                    Text(
                        text = if (state.food.is_particlable) "${state.foodWeight}Kg" else "${state.food.quantity}",
                        modifier = Modifier.width(120.dp),
                        color = OkColor.carrot,
                        fontSize = 24.sp,
                        fontFamily = dinFamily,
                        textAlign = TextAlign.Center,
                    )
                    Key("+") { viewModel.setIntent(FoodQuantityPanelContract.Intent.OnQuantityPlus) }
                }
                Spacer(Modifier.height(24.dp))
                // 口味
                FlowRow(modifier = Modifier.fillMaxWidth()) {
                    with(FoodQuantityChips(state, viewModel, rtl)) { Content() }
                }
            }
            Spacer(Modifier.width(32.dp))
            Box(modifier = Modifier.width(260.dp)) {
                // The dot key is usable only for foods sold by weight.
                KeyBoard(
                    onKeyPressed = { viewModel.setIntent(FoodQuantityPanelContract.Intent.OnNumberClick(it)) },
                    onDotPressed = { viewModel.setIntent(FoodQuantityPanelContract.Intent.OnDotClick) },
                    onBackspacePressed = { viewModel.setIntent(FoodQuantityPanelContract.Intent.OnBackspaceClick) },
                    isDotEnabled = state.food.is_particlable
                )
            }
        }
        Spacer(Modifier.height(32.dp))
        // The buttons keep the same order in right-to-left locales.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                FoodQuantityPanelButton(Modifier.weight(1f), stringResource(R.string.cancel), OkColor.gradientSecondary) {
                    viewModel.setIntent(FoodQuantityPanelContract.Intent.OnDismiss)
                }
                FoodQuantityPanelButton(Modifier.weight(1f), stringResource(R.string.send_gift), OkColor.gradientRed) {
                    viewModel.setIntent(FoodQuantityPanelContract.Intent.OnSendGift)
                }
                FoodQuantityPanelButton(Modifier.weight(1f), stringResource(R.string.confirm), OkColor.gradientPrimary) {
                    viewModel.setIntent(FoodQuantityPanelContract.Intent.OnConfirm)
                }
            }
        }
    }
}

// 数量弹窗底部按钮
@Composable
private fun FoodQuantityPanelButton(modifier: Modifier, text: String, bg: Brush, onClick: () -> Unit) {
    Box(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = OkColor.white, fontSize = 16.sp)
    }
}

@Composable
fun KeyBoard(
    onKeyPressed: (String) -> Unit = {},
    onDotPressed: () -> Unit = {},
    onBackspacePressed: () -> Unit = {},
    isDotEnabled: Boolean = false // 是否启用小数点
) {
    // Forcing left-to-right keeps the digits in 1-2-3 order and the delete key on the right, even
    // under a right-to-left locale.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Each of the first three rows has 32dp bottom padding; the last row has none, so
            // there is no trailing gap under the keypad.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 32.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Key("1") { onKeyPressed("1") }
                // Two equal-weight spacers split the leftover width evenly. With three 60dp keys,
                // the outer keys sit flush with the row edges and the middle key is centred.
                Spacer(modifier = Modifier.weight(1f))
                Key("2") { onKeyPressed("2") }
                Spacer(modifier = Modifier.weight(1f))
                Key("3") { onKeyPressed("3") }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 32.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Key("4") { onKeyPressed("4") }
                Spacer(modifier = Modifier.weight(1f))
                Key("5") { onKeyPressed("5") }
                Spacer(modifier = Modifier.weight(1f))
                Key("6") { onKeyPressed("6") }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 32.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Key("7") { onKeyPressed("7") }
                Spacer(modifier = Modifier.weight(1f))
                Key("8") { onKeyPressed("8") }
                Spacer(modifier = Modifier.weight(1f))
                Key("9") { onKeyPressed("9") }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Key("0") { onKeyPressed("0") }
                Spacer(modifier = Modifier.weight(1f))
                // The dot key is passed as disabled when isDotEnabled is false. It then has no
                // click handler, so onDotPressed cannot fire.
                Key(".", !isDotEnabled) { onDotPressed() }
                Spacer(modifier = Modifier.weight(1f))
                DeleteKey { onBackspacePressed() }
            }
        }
    }
}

@Composable
fun Key(
    text: String,
    isDisabled: Boolean = false,
    onClick: () -> Unit
) {
    // clip comes before background and clickable, so both the fill and the press ripple follow the
    // 8dp rounded corners.
    val modifier = Modifier
        .size(60.dp)
        .clip(RoundedCornerShape(8.dp))
        .then(
            if (isDisabled) Modifier
                .background(OkColor.grayLight5)
            else Modifier
                .background(OkColor.grayLight4)
                .clickable { onClick() }
        )
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = OkColor.grayDark4,
            fontSize = 20.sp,
            fontFamily = dinFamily
        )
        // The 2dp strip along the bottom edge is drawn only on enabled keys. Disabled keys look
        // flat, which sets them apart beyond the fill colour.
        if (!isDisabled) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp)
                    .background(OkColor.grayLight3)
                    .align(Alignment.BottomCenter)
            )
        }
    }


}

@Composable
fun DeleteKey(
    onClick: () -> Unit
) {
    // Built like an enabled Key but shows an icon instead of text. It has no disabled state, so it
    // is always clickable.
    Box(
        modifier = Modifier
            .size(60.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(OkColor.grayLight4)
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(R.drawable.ic_delete),
            contentDescription = "",
            modifier = Modifier.size(36.dp)
        )

        // Same bottom strip as an enabled Key, so the delete key matches the digit keys.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .background(OkColor.grayLight3)
                .align(Alignment.BottomCenter)
        )
    }
}
