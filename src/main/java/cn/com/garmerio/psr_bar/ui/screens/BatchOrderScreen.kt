/*
 * Builds the batch-order screen, where one order is put together for several selected tables.
 * BatchOrderScreen reads state from BatchOrderViewModel, sends load intents when it enters
 * composition, and turns every click into a BatchOrderContract intent. It then redraws from the
 * state that comes back. BatchOrderPanel, BatchOrderHeader, BatchOrderBody and BatchOrderBottom
 * draw the left-hand order column and hold no state of their own. The clear dialog, the quantity
 * panel, the description panel and the spec panel are drawn above the layout only while their
 * state flags are set, and each one reports back through intents.
 */
package cn.com.garmerio.psr_bar.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import com.blankj.utilcode.util.LogUtils
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.ui.components.FoodQuantityPanel
import cn.com.garmerio.psr_bar.ui.components.LoadingIndicator
import cn.com.garmerio.psr_bar.ui.components.OrderDescriptionPanel
import cn.com.garmerio.psr_bar.ui.components.SimpleDialog
import cn.com.garmerio.psr_bar.ui.components.SpecSelectPanel
import cn.com.garmerio.psr_bar.ui.screens.main.BottomBtn
import cn.com.garmerio.psr_bar.ui.screens.main.FoodCategory
import cn.com.garmerio.psr_bar.ui.screens.main.Foods
import cn.com.garmerio.psr_bar.ui.screens.main.GiftItem
import cn.com.garmerio.psr_bar.ui.screens.main.OrderItem
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal
import cn.com.garmerio.psr_bar.vm.BatchOrderContract
import cn.com.garmerio.psr_bar.vm.BatchOrderViewModel
import es.dmoral.toasty.Toasty
import org.koin.androidx.compose.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

/**
 * Screen entry point; the view model comes from Koin unless one is passed in, so a caller can
 * supply its own instance.
 */
@Composable
fun BatchOrderScreen(
    model: BatchOrderViewModel = koinViewModel()
) {
    // Observing the lifecycle state here makes the screen recompose on lifecycle changes, and that
    // value is handed to the state collection below.
    val lifecycle by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    // A snapshot of the contract state taken on this recomposition; every lambda below that reads
    // state sees this snapshot.
    val state = model.collectAsState(lifecycle).value
    // Read before the layout direction is forced to LTR further down, so isRtl still holds the
    // device's real direction while the layout itself does not mirror; children use it only to
    // pick texts and names.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    // Keyed on Unit, so the three loads are sent once each time the screen enters composition and
    // are not sent again on recomposition.
    LaunchedEffect(Unit) {
        model.setIntent(BatchOrderContract.Intent.LoadFoodsWithCategory)
        model.setIntent(BatchOrderContract.Intent.LoadSelectedTables)
        model.setIntent(BatchOrderContract.Intent.LoadFoodDescriptions)
    }

    // ShowFoods is sent on entering composition and HideFoods on leaving it, so the two always
    // come in pairs around the screen's lifetime.
    DisposableEffect(Unit) {
        model.setIntent(BatchOrderContract.Intent.ShowFoods)

        onDispose {
            model.setIntent(BatchOrderContract.Intent.HideFoods)
        }
    }

    val context = LocalContext.current
    // Handles one-off events from the view model that should not live in state; a successful
    // submit does nothing here.
    model.collectSideEffect {
        when (it) {
            is BatchOrderContract.SideEffect.OnSubmitSuccess -> {}
            is BatchOrderContract.SideEffect.ShowError -> {
                // The same text goes to the log and to the toast, with a fixed fallback string
                // when the throwable has no message.
                LogUtils.d("BatchOrderScreenError: ${it.error.message ?: "未知错误"}")
                Toasty.error(context, it.error.message ?: "未知错误", Toast.LENGTH_LONG).show()
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(OkColor.black),
        contentAlignment = Alignment.Center
    ) {
        // Forces left-to-right layout for everything inside, so the order column always stays on
        // the left and the menu on the right, even on RTL devices.
        CompositionLocalProvider(
            LocalLayoutDirection provides LayoutDirection.Ltr,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(32.dp))
                    .background(OkColor.grayLight4)
                    .systemBarsPadding()
            ) {
                // The fixed-width order column; its callbacks only forward index-based intents,
                // and the view model resolves each index against its own lists.
                BatchOrderPanel(
                    state = state,
                    isRtl = isRtl,
                    onBackClick = { model.setIntent(BatchOrderContract.Intent.Back) },
                    onClearClick = { model.setIntent(BatchOrderContract.Intent.ShowClearDialog) },
                    onEdit = { index -> model.setIntent(BatchOrderContract.Intent.OnEditOrderFood(index)) },
                    onDelete = { index -> model.setIntent(BatchOrderContract.Intent.OnDeleteOrderFood(index)) },
                    onGiftDelete = { index -> model.setIntent(BatchOrderContract.Intent.OnDeleteOrderGiftFood(index)) },
                    onOrderDescriptionBtnClick = { model.setIntent(BatchOrderContract.Intent.OnOrderDescriptionBtnClick) },
                    onSubmitBtnClick = { model.setIntent(BatchOrderContract.Intent.OnSubmitBtnClick) }
                )

                Spacer(Modifier.width(32.dp))
                // The menu side takes all width left after the 400dp order column and the 32dp
                // spacer.
                Column(Modifier.weight(1f).fillMaxHeight()) {
                    // Category tabs; a tap sends the index of the tapped tab, and activeIndex
                    // marks the current one.
                    FoodCategory(
                        categories = state.categories,
                        activeIndex = state.activeCategoryIndex,
                        isRtl = isRtl
                    ) { index ->
                        model.setIntent(BatchOrderContract.Intent.ToggleFoodCategory(index))
                    }

                    Spacer(Modifier.height(16.dp))

                    // A loading indicator fills the same weighted slot until isFoodsShown is true,
                    // so the layout does not jump when the grid appears.
                    if (state.isFoodsShown) {
                        // Clicks and long clicks send the index into state.foods, not a food id.
                        Foods(
                            modifier = Modifier.weight(1f),
                            foods = state.foods,
                            isRtl = isRtl,
                            onFoodClick = { index -> model.setIntent(BatchOrderContract.Intent.OnFoodClick(index)) },
                            onFoodLongClick = { index -> model.setIntent(BatchOrderContract.Intent.OnFoodLongClick(index)) },
                            getFoodQuantity = { id ->
                                state.orderSpecFoods.filter { spec -> spec.id == id }.sumOf { f -> f.quantity }
                            }
                        )
                    } else {
                        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                            LoadingIndicator(48.dp)
                        }
                    }
                }
            }
        }
    }

    // Confirmation before the order is cleared; "yes" dismisses the dialog and then asks for the
    // clear, and "no" only dismisses it.
    if (state.isClearDialogShown) {
        SimpleDialog(
            title = stringResource(R.string.prompt),
            message = stringResource(R.string.clear_order_confirm),
            confirmText = stringResource(R.string.clear),
            cancelText = stringResource(R.string.cancel),
            isOnlyConfirm = false,
            onDismiss = { model.setIntent(BatchOrderContract.Intent.DismissClearOrderDialog) },
            onConfirm = {
                model.setIntent(BatchOrderContract.Intent.DismissClearOrderDialog)
                model.setIntent(BatchOrderContract.Intent.ClearOrder)
            }
        )
    }

    // Each callback hides the panel first and then sends the confirmed or gifted food, so the
    // panel is gone whichever way it closes.
    if (state.isFoodQuantityPanelShown) {
        FoodQuantityPanel(
            food = state.foodForQuantityPanel,
            rtl = isRtl,
            onRequestDismiss = { model.setIntent(BatchOrderContract.Intent.DismissFoodQuantityPanel) },
            onConfirm = { food ->
                model.setIntent(BatchOrderContract.Intent.DismissFoodQuantityPanel)
                model.setIntent(BatchOrderContract.Intent.OnFoodQuantityPanelConfirm(food))
            },
            onSendGift = { food ->
                model.setIntent(BatchOrderContract.Intent.DismissFoodQuantityPanel)
                model.setIntent(BatchOrderContract.Intent.OnFoodQuantityPanelSendGift(food))
            }
        )
    }

    // Starts from the description ids currently active on the order; on confirm, the panel is
    // hidden and the new selection is sent.
    if (state.isOrderDescriptionPanelShown) {
        OrderDescriptionPanel(
            activeDescriptionIds = state.activeDescriptionIds,
            rtl = isRtl,
            onRequestDismiss = { model.setIntent(BatchOrderContract.Intent.DismissOrderDescriptionPanel) },
            onConfirm = { descriptions ->
                model.setIntent(BatchOrderContract.Intent.DismissOrderDescriptionPanel)
                model.setIntent(BatchOrderContract.Intent.OnOrderDescriptionPanelConfirm(descriptions))
            }
        )
    }

    // Copied to a local value so the null check below smart-casts it and the confirm lambdas can
    // take it as non-null.
    val specPanelFood = state.specPanelFood
    // Needs both the flag and a food; if the flag is set but no food is present, nothing is drawn.
    if (state.isSpecPanelShown && specPanelFood != null) {
        // The prefill values let the panel open on an existing entry's spec, flavors, quantity and
        // descriptions. The overwrite flag and food from this snapshot are sent back with the
        // result, so the view model can tell an edit from a new entry.
        SpecSelectPanel(
            food = specPanelFood,
            foodDescriptions = state.foodDescriptions,
            isRtl = isRtl,
            overwrite = state.specPanelOverwrite,
            initialSpec = state.specPanelPrefillSpec,
            initialFlavors = state.specPanelPrefillFlavors,
            initialQuantity = state.specPanelPrefillQuantity,
            initialDescriptionIds = state.specPanelPrefillDescriptionIds,
            onCancel = { model.setIntent(BatchOrderContract.Intent.DismissSpecPanel) },
            onConfirm = { result ->
                model.setIntent(
                    BatchOrderContract.Intent.OnSpecPanelConfirm(
                        result,
                        state.specPanelOverwrite,
                        specPanelFood
                    )
                )
            },
            onSendGift = { result ->
                model.setIntent(
                    BatchOrderContract.Intent.OnSpecPanelSendGift(
                        result,
                        specPanelFood
                    )
                )
            }
        )
    }
}

/**
 * Left column of the screen: header, scrolling list of order lines, then totals and action
 * buttons.
 */
@Composable
fun BatchOrderPanel(
    state: BatchOrderContract.State,
    isRtl: Boolean,
    onBackClick: () -> Unit,
    onClearClick: () -> Unit,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onGiftDelete: (Int) -> Unit,
    onOrderDescriptionBtnClick: () -> Unit,
    onSubmitBtnClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .width(400.dp)
            .fillMaxHeight()
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white)
    ) {
        BatchOrderHeader(
            state = state,
            isRtl = isRtl,
            onBackClick = onBackClick
        )

        // Takes all height left between header and bottom, so the buttons stay pinned at the
        // bottom however long the list is.
        BatchOrderBody(
            modifier = Modifier.weight(1f),
            isRtl = isRtl,
            orderFoods = state.orderFoods,
            orderGiftFoods = state.orderGiftFoods,
            onEdit = onEdit,
            onDelete = onDelete,
            onGiftDelete = onGiftDelete
        )

        // All three bottom buttons share one flag, true when either the normal or the gift list
        // has an entry; with both lists empty, clear, description and submit are all disabled.
        BatchOrderBottom(
            enabled = state.orderFoods.isNotEmpty() || state.orderGiftFoods.isNotEmpty(),
            orderPrice = state.orderPrice,
            onClearClick = onClearClick,
            onOrderDescriptionBtnClick = onOrderDescriptionBtnClick,
            onSubmitBtnClick = onSubmitBtnClick
        )
    }
}

@Composable
fun BatchOrderHeader(
    state: BatchOrderContract.State,
    isRtl: Boolean,
    onBackClick: () -> Unit
) {
    // The title sits between two equal weighted spacers, with fixed padding at the end to balance
    // the back button; this centres it only roughly, since the back text is wider than that
    // padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clipped before clickable so the ripple keeps the rounded shape, and padded after it so
        // the padding is part of the touch area.
        Text(
            text = "← " + stringResource(R.string.back),
            color = OkColor.grayDark2,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable { onBackClick() }
                .padding(8.dp)
        )

        Spacer(Modifier.weight(1f))

        Text(
            text = stringResource(R.string.batch_order),
            color = OkColor.grayDark3,
            fontSize = 16.sp
        )

        Spacer(Modifier.weight(1f))

        // 用于占位
        Spacer(Modifier.padding(horizontal = 16.dp))
    }

    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Lists the selected tables, separated by spaces. In RTL each name is taken from name_ug
        // first and then name_zh, and in LTR the other way round; when both are null the name is
        // an empty string. For example, a table with only name_zh "A1" shows "A1" in either
        // direction.
        Text(
            text = stringResource(R.string.batch_order_tables) + "：" +
                    state.selectedTables.joinToString(" ") { t -> if (isRtl) t.name_ug ?: t.name_zh ?: "" else t.name_zh ?: t.name_ug ?: "" },
            Modifier.weight(1f),
            color = OkColor.grayDark2,
            fontSize = 13.sp
        )
    }

    Spacer(Modifier.height(8.dp))

    // A 1dp full-width Spacer with a background serves as the divider under the header.
    Spacer(Modifier
        .fillMaxWidth()
        .height(1.dp)
        .background(OkColor.grayLight5)
    )
}

/**
 * Draws the order lines, with normal foods first and gifts after them, in one scrolling column.
 */
@Composable
fun BatchOrderBody(
    modifier: Modifier,
    isRtl: Boolean,
    orderFoods: List<Food>,
    orderGiftFoods: List<Food>,

    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onGiftDelete: (Int) -> Unit
) {
    Column(modifier) {
        // When both lists are empty, a centred placeholder is shown instead of the list; the
        // weight keeps it filling the body's height.
        if (orderFoods.isEmpty() && orderGiftFoods.isEmpty()) {
            Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Text(
                    text = stringResource(R.string.batch_order_food_empty),
                    color = OkColor.grayLight1
                )
            }
        } else {
            // Indices are counted in each list on its own: the first gift passes 0 to onGiftDelete
            // even though it comes after every normal food on screen, which matches the view
            // model's separate lists. Gift lines have no edit action.
            Column(Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())) {
                // 产品餐
                orderFoods.forEachIndexed { index, food ->
                    OrderItem(
                        food = food,
                        isRTL = isRtl,
                        onEdit = { onEdit(index) },
                        onDelete = { onDelete(index) }
                    )
                }
                // 赠品
                orderGiftFoods.forEachIndexed { index, food ->
                    GiftItem(
                        food = food,
                        isRTL = isRtl,
                        onDelete = { onGiftDelete(index) }
                    )
                }
            }
        }
    }
}

/**
 * Shows the order total and the three action buttons: clear, order description and submit.
 */
@Composable
fun BatchOrderBottom(
    enabled: Boolean,
    orderPrice: Float,

    onClearClick: () -> Unit,
    onOrderDescriptionBtnClick: () -> Unit,
    onSubmitBtnClick: () -> Unit
) {
    Column(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The total is formatted from the float with the project's to2Decimal and removeTail
            // helpers before it is put after the currency sign.
            Text(
                "合计: ¥${orderPrice.to2Decimal().removeTail()}",
                color = OkColor.carrot,
                fontSize = 18.sp,
                fontFamily = dinFamily
            )
        }

        // 结算按钮
        Row(
            Modifier.fillMaxWidth().height(60.dp)
                .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 清空按钮
            BottomBtn(
                modifier = Modifier.weight(1f),
                icon = R.drawable.ic_cross,
                title = stringResource(R.string.clear),
                bg = OkColor.gradientRed,
                enabled = enabled,
                onClick = onClearClick
            )

            // The spacers between the buttons are fixed width, and the three equal weights split
            // the rest of the row, so the buttons always have the same width.
            Spacer(Modifier.width(16.dp))

            // 说明按钮
            BottomBtn(
                modifier = Modifier.weight(1f),
                icon = R.drawable.ic_edit,
                title = stringResource(R.string.order_description),
                bg = OkColor.gradientSecondary,
                enabled = enabled,
                onClick = onOrderDescriptionBtnClick
            )

            Spacer(Modifier.width(16.dp))

            // 结算按钮
            BottomBtn(
                modifier = Modifier.weight(1f),
                icon = R.drawable.ic_rmb2,
                title = stringResource(R.string.batch_order_submit),
                bg = OkColor.gradientPrimary,
                enabled = enabled,
                onClick = onSubmitBtnClick
            )
        }
    }
}
