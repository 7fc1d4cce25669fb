/*
 * Shows a fixed-width modal dialog for adjusting how much of an order line is returned, backed by
 * an Orbit MVI view model that Koin supplies by default. The panel sends a LoadFood intent
 * whenever orderDetail changes, renders ReturnFoodPanelContent from the collected state, and
 * reacts to the model's side effects by showing a toast, logging an error, or calling the caller's
 * dismiss or confirm callback. The remaining composables build the numeric keypad: ReturnKeyBoard
 * places digit, dot and delete keys in four rows, and ReturnKey and ReturnDeleteKey draw the
 * individual 60dp rounded keys.
 */
package cn.com.garmerio.psr_bar.ui.components

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.vm.comp.return_food_quantity_panel.ReturnFoodQuantityPanelContract
import cn.com.garmerio.psr_bar.vm.comp.return_food_quantity_panel.ReturnFoodQuantityPanelViewModel
import com.blankj.utilcode.util.LogUtils
import es.dmoral.toasty.Toasty

/**
 * 退菜面板主组件
 * 使用MVI模式实现退菜数量调整弹窗
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReturnFoodPanel(
    model: ReturnFoodQuantityPanelViewModel = koinViewModel(),
    orderDetail: OrderDetail,
    isTransfer: Boolean,
    onRequestDismiss: () -> Unit,
    onConfirm: (OrderDetail) -> Unit,
    isSubmitting: Boolean = false, // 是否正在提交
    context: Context = LocalContext.current
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The lifecycle state read during this composition is handed to Orbit's collectAsState, which
    // uses it as the lifecycle state in which the model's state is collected.
    val state by model.collectAsState(lifecycle.currentStateAsState().value)

    // 初始化数据：当orderDetail发生变化时，重新加载数据
    LaunchedEffect(orderDetail) {
        // LaunchedEffect compares its key with equals, so passing a different order line cancels
        // and restarts this effect and reloads the data, while recomposing with an equal
        // orderDetail sends no new LoadFood.
        model.setIntent(ReturnFoodQuantityPanelContract.Intent.LoadFood(orderDetail))
    }

    // 监听副作用
    model.collectSideEffect { effect ->
        when (effect) {
            is ReturnFoodQuantityPanelContract.SideEffect.ShowToast -> {
                // Each ToastType maps to the matching Toasty style, and the message is shown with
                // the context passed in, which defaults to the composition's LocalContext.
                when (effect.type) {
                    ToastType.SUCCESS -> {
                        Toasty.success(context, effect.msg).show()
                    }

                    ToastType.ERROR -> {
                        Toasty.error(context, effect.msg).show()
                    }

                    ToastType.INFO -> {
                        Toasty.info(context, effect.msg).show()
                    }

                    ToastType.WARNING -> {
                        Toasty.warning(context, effect.msg).show()
                    }
                }
            }

            is ReturnFoodQuantityPanelContract.SideEffect.ShowError -> {
                // Errors are only written to the debug log and never reach the user; a null
                // message is replaced by the fallback text.
                LogUtils.d("ReturnFoodError: ${effect.error.message ?: "未知错误"}")
            }

            is ReturnFoodQuantityPanelContract.SideEffect.OnDismiss -> onRequestDismiss()
            is ReturnFoodQuantityPanelContract.SideEffect.OnConfirm -> onConfirm(effect.orderDetail)
        }
    }

    // Only outside taps are disabled, so a back press still reaches onDismissRequest and closes
    // the panel through the caller; the 400dp width takes effect because the platform default
    // width is turned off.
    BasicAlertDialog(
        onDismissRequest = onRequestDismiss,
        modifier = Modifier.width(400.dp),
        properties = DialogProperties(
            // 点击外部不关闭弹窗，不使用平台默认宽度
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // The model is handed down so the content can send intents itself, and the side effects
        // those intents produce come back through the collector above.
        ReturnFoodPanelContent(
            isTransfer = isTransfer,
            rtl = LocalLayoutDirection.current == LayoutDirection.Rtl,
            state = state,
            viewModel = model,
            orderDetail = orderDetail
        )()
    }
}

/**
 * 自定义数字键盘组件（专为退菜面板适配）
 * @param onKeyPressed 数字按键回调
 * @param onDotPressed 小数点按键回调
 * @param onBackspacePressed 退格键回调
 * @param isDotEnabled 小数点按键是否可用
 */
@Composable
fun ReturnKeyBoard(
    onKeyPressed: (String) -> Unit = {},
    onDotPressed: () -> Unit = {},
    onBackspacePressed: () -> Unit = {},
    isDotEnabled: Boolean = false
) {
    // 强制键盘从左到右布局
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // In every row, two equal-weight spacers share the space left beside three fixed 60dp
        // keys, so the keys sit at the left edge, the centre and the right edge, giving aligned
        // columns.
        Column(modifier = Modifier.fillMaxWidth()) {
            // 第一行：1 2 3
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 18.dp)) {
                ReturnKey(text = "1", onClick = { onKeyPressed("1") })
                Spacer(modifier = Modifier.weight(1f))
                ReturnKey(text = "2", onClick = { onKeyPressed("2") })
                Spacer(modifier = Modifier.weight(1f))
                ReturnKey(text = "3", onClick = { onKeyPressed("3") })
            }

            // 第二行：4 5 6
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 18.dp)) {
                ReturnKey(text = "4", onClick = { onKeyPressed("4") })
                Spacer(modifier = Modifier.weight(1f))
                ReturnKey(text = "5", onClick = { onKeyPressed("5") })
                Spacer(modifier = Modifier.weight(1f))
                ReturnKey(text = "6", onClick = { onKeyPressed("6") })
            }

            // 第三行：7 8 9
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 18.dp)) {
                ReturnKey(text = "7", onClick = { onKeyPressed("7") })
                Spacer(modifier = Modifier.weight(1f))
                ReturnKey(text = "8", onClick = { onKeyPressed("8") })
                Spacer(modifier = Modifier.weight(1f))
                ReturnKey(text = "9", onClick = { onKeyPressed("9") })
            }

            // 第四行：0 . 删除
            Row(modifier = Modifier.fillMaxWidth()) {
                // 0键：左对齐
                ReturnKey(text = "0", onClick = { onKeyPressed("0") })
                // The bottom row has no bottom padding, being the last row. The dot key gets
                // isHighlighted = !isDotEnabled, so when dots are not allowed it takes the lighter
                // disabled background and no click handler, and onDotPressed cannot fire.
                Spacer(modifier = Modifier.weight(1f))
                // . 键：中间对齐
                ReturnKey(
                    text = ".",
                    isHighlighted = !isDotEnabled, // 禁用状态高亮
                    onClick = { onDotPressed() }
                )
                Spacer(modifier = Modifier.weight(1f))
                // 删除键：右对齐
                ReturnDeleteKey(onClick = { onBackspacePressed() })
            }
        }

    }
}

/**
 * 数字键组件
 * @param text 显示文字
 * @param isHighlighted 是否高亮（禁用状态）
 * @param onClick 点击回调
 */
@Composable
fun ReturnKey(
    text: String,
    isHighlighted: Boolean = false,
    onClick: () -> Unit
) {
    // The clip comes before background and clickable, so both the fill and the touch ripple follow
    // the 8dp rounded corners.
    val modifier = Modifier
        .size(60.dp)
        .clip(RoundedCornerShape(8.dp)).run {
            // A highlighted key gets grayLight5 and no clickable modifier, so taps on it are
            // ignored; an ordinary key gets grayLight4 and forwards taps to onClick.
            if (isHighlighted) {
                background(OkColor.grayLight5)
            } else {
                background(OkColor.grayLight4).clickable(onClick = { onClick() })
            }
        }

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

        // 非高亮状态显示底部边框
        if (!isHighlighted) {
            // A 2dp grayLight3 strip spans the full key width, pinned to the bottom edge of the
            // Box and drawn over the key, and only ordinary keys show it, so disabled keys look
            // flat.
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

/**
 * 删除键组件
 * @param onClick 删除回调
 */
@Composable
fun ReturnDeleteKey(onClick: () -> Unit) {
    // Uses the same size, shape and background as an ordinary ReturnKey, but the delete key has no
    // disabled state and is always clickable.
    val modifier = Modifier
        .size(60.dp)
        .clip(RoundedCornerShape(8.dp))
        .background(OkColor.grayLight4)
        .clickable(onClick = { onClick() })

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // The 36dp delete icon is centred in the 60dp key by the Box's centre alignment.
        Image(
            painter = painterResource(id = R.drawable.ic_delete),
            contentDescription = "",
            modifier = Modifier.size(36.dp)
        )
        // The same bottom strip as on ReturnKey, drawn every time, keeps the delete key looking
        // the same as the enabled digit keys.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .background(OkColor.grayLight3)
                .align(Alignment.BottomCenter)
        )
    }
}
