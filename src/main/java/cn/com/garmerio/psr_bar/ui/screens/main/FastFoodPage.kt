/*
 * The fast-food page of the main screen: the counter order on the left (its lines, its notes, the
 * totals and the clear, notes and checkout buttons) and the menu on the right (the category tabs and
 * the food grid). FastFoodPage reads FastFoodViewModel's state, sends the load intents when it enters
 * composition and turns every tap into a FastFoodContract intent. The quantity panel, the order
 * description panel and the clear dialog belong to MainScreen: the page asks for them through its
 * callbacks, and their results come back as FastFoodIntents on intentFlow.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.ui.components.LoadingIndicator
import cn.com.garmerio.psr_bar.ui.intents.FastFoodIntent
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal
import cn.com.garmerio.psr_bar.vm.main.FastFoodContract
import cn.com.garmerio.psr_bar.vm.main.FastFoodViewModel
import com.blankj.utilcode.util.LogUtils
import es.dmoral.toasty.Toasty
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

@Composable
fun FastFoodPage(
    modifier: Modifier,
    onClearOrderBtnClick: () -> Unit,
    onShowQuantityPanel: (Food) -> Unit,
    onShowOrderDescriptionPanel: (List<Int>) -> Unit,
    intentFlow: StateFlow<FastFoodIntent>,
    viewModel: FastFoodViewModel = koinViewModel(),
) {
    val lifecycle by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    val state by viewModel.collectAsState(lifecycle)
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    // Sent each time the page enters composition: the menu loads once, and an order that checkout
    // has paid (DataHolder's order dropped) is cleared when the page comes back.
    LaunchedEffect(Unit) {
        viewModel.setIntent(FastFoodContract.Intent.IsRtl(isRtl))
        viewModel.setIntent(FastFoodContract.Intent.LoadFoodsWithCategory)
        viewModel.setIntent(FastFoodContract.Intent.CheckDataHolder)
    }

    // ShowFoods on entering composition, HideFoods (FastFoodPageOnDispose) on leaving it.
    DisposableEffect(Unit) {
        viewModel.setIntent(FastFoodContract.Intent.ShowFoods)
        FastFoodPageOnDispose(viewModel)
    }

    // What MainScreen's panels and dialog send back to the page.
    LaunchedEffect(intentFlow) {
        intentFlow.collect { intent ->
            when (intent) {
                is FastFoodIntent.IDLE -> return@collect
                is FastFoodIntent.OnClearOrderConfirm -> viewModel.setIntent(FastFoodContract.Intent.ClearOrder)
                is FastFoodIntent.OnFoodQuantityPanelConfirm ->
                    viewModel.setIntent(FastFoodContract.Intent.OnFoodQuantityPanelConfirm(intent.food))
                is FastFoodIntent.OnFoodQuantityPanelSendGift ->
                    viewModel.setIntent(FastFoodContract.Intent.OnFoodQuantityPanelSendGift(intent.food))
                is FastFoodIntent.OnOrderDescriptionPanelConfirm ->
                    viewModel.setIntent(FastFoodContract.Intent.OnOrderDescriptionPanelConfirm(intent.descriptions))
            }
            // A StateFlow passes on a value only when it changes: back to IDLE, so that the same
            // result sent again (a second clear) reaches the page too.
            (intentFlow as? MutableStateFlow)?.value = FastFoodIntent.IDLE
        }
    }

    val context = LocalContext.current
    viewModel.collectSideEffect {
        when (it) {
            is FastFoodContract.SideEffect.ShowError -> {
                LogUtils.d("FastFoodPageError: ${it.error.message ?: "未知错误"}")
                Toasty.error(context, it.error.message ?: "未知错误", Toast.LENGTH_LONG).show()
            }

            is FastFoodContract.SideEffect.ShowQuantityPanel -> onShowQuantityPanel(it.food)
            is FastFoodContract.SideEffect.ShowOrderDescriptionPanel -> onShowOrderDescriptionPanel(it.descriptionIds)
        }
    }

    Row(modifier.fillMaxSize()) {
        FastFoodOrderPanel(
            state = state,
            isRtl = isRtl,
            onEdit = { index -> viewModel.setIntent(FastFoodContract.Intent.OnEditOrderFood(index)) },
            onDelete = { index -> viewModel.setIntent(FastFoodContract.Intent.OnDeleteOrderFood(index)) },
            onGiftDelete = { index -> viewModel.setIntent(FastFoodContract.Intent.OnDeleteOrderGiftFood(index)) },
            onClearClick = onClearOrderBtnClick,
            onOrderDescriptionBtnClick = { viewModel.setIntent(FastFoodContract.Intent.OnOrderDescriptionBtnClick) },
            onCheckoutBtnClick = { viewModel.setIntent(FastFoodContract.Intent.OnCheckoutBtnClick) }
        )

        Spacer(Modifier.width(32.dp))

        Column(Modifier.weight(1f).fillMaxHeight()) {
            FoodCategory(
                categories = state.categories,
                activeIndex = state.activeCategoryIndex,
                isRtl = isRtl
            ) { index ->
                viewModel.setIntent(FastFoodContract.Intent.ToggleFoodCategory(index))
            }

            Spacer(Modifier.height(16.dp))

            // Clicks and long clicks send the index into state.foods; fast food has no specs, so no
            // food adds spec units to its badge.
            if (state.isFoodsShown) {
                Foods(
                    modifier = Modifier.weight(1f),
                    foods = state.foods,
                    isRtl = isRtl,
                    onFoodClick = { index -> viewModel.setIntent(FastFoodContract.Intent.OnFoodClick(index)) },
                    onFoodLongClick = { index -> viewModel.setIntent(FastFoodContract.Intent.OnFoodLongClick(index)) },
                    getFoodQuantity = { 0 }
                )
            } else {
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    LoadingIndicator(48.dp)
                }
            }
        }
    }
}

/**
 * The order column: the column heads, the lines, the order's notes, then the totals and buttons.
 */
@Composable
fun FastFoodOrderPanel(
    state: FastFoodContract.State,
    isRtl: Boolean,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onGiftDelete: (Int) -> Unit,
    onClearClick: () -> Unit,
    onOrderDescriptionBtnClick: () -> Unit,
    onCheckoutBtnClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .width(400.dp)
            .fillMaxHeight()
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white)
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(stringResource(R.string.product_name), Modifier.weight(1f), color = OkColor.grayDark2, fontSize = 13.sp)
            Text(stringResource(R.string.quantity_weight), Modifier.padding(horizontal = 8.dp), color = OkColor.grayDark2, fontSize = 13.sp)
            Text(stringResource(R.string.subtotal), Modifier.padding(end = 32.dp), color = OkColor.grayDark2, fontSize = 13.sp)
        }
        Spacer(Modifier.fillMaxWidth().height(1.dp).background(OkColor.grayLight5))

        FastFoodPageBody(
            Modifier.weight(1f), isRtl, state.orderFoods, state.orderGiftFoods, onEdit, onDelete, onGiftDelete
        )

        // The order-wide notes, in the current language.
        if (state.orderDescriptions.isNotEmpty()) {
            Text(
                stringResource(R.string.order_description) + ": " +
                    state.orderDescriptions.joinToString(" ") { (if (isRtl) it.name_ug else it.name_zh).orEmpty() },
                Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                color = OkColor.grayNatural,
                fontSize = 13.sp
            )
        }

        FastFoodPageBottom(
            enabled = state.orderFoods.isNotEmpty() || state.orderGiftFoods.isNotEmpty(),
            orderFoodCount = state.orderFoodCount,
            orderPrice = state.orderPrice,
            onClearClick = onClearClick,
            onOrderDescriptionBtnClick = onOrderDescriptionBtnClick,
            onSubmitClick = onCheckoutBtnClick
        )
    }
}

/**
 * The order's lines: its foods, then its gifts, each list counting its own indexes.
 */
@Composable
fun FastFoodPageBody(
    modifier: Modifier,
    isRTL: Boolean,
    orderFoods: List<Food>,
    orderGiftFoods: List<Food>,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onGiftDelete: (Int) -> Unit,
) {
    LazyColumn(modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        OrderBodyListContent(orderFoods, orderGiftFoods, isRTL, onEdit, onDelete, onGiftDelete)(this)
    }
}

/**
 * The order's item count and total (gifts count in neither), then the clear, notes and submit
 * buttons (checkout here, making the order on the order-food screen), all three usable once the
 * order has a food or a gift.
 */
@Composable
internal fun FastFoodPageBottom(
    enabled: Boolean,
    orderFoodCount: Int,
    orderPrice: Float,
    onClearClick: () -> Unit,
    onOrderDescriptionBtnClick: () -> Unit,
    onSubmitClick: () -> Unit,
    submitIcon: Int = R.drawable.ic_rmb2,
    submitTitle: String = stringResource(R.string.checkout),
) {
    Text(
        stringResource(R.string.total) + ": x$orderFoodCount  ¥${orderPrice.to2Decimal().removeTail()}",
        Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = OkColor.carrot,
        fontSize = 18.sp,
        fontFamily = dinFamily
    )
    Row(
        Modifier.fillMaxWidth().height(60.dp).padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BottomBtn(Modifier.weight(1f), R.drawable.ic_cross, stringResource(R.string.clear), OkColor.gradientRed, enabled, onClearClick)
        Spacer(Modifier.width(16.dp))
        BottomBtn(
            Modifier.weight(1f), R.drawable.ic_edit, stringResource(R.string.order_description), OkColor.gradientSecondary,
            enabled, onOrderDescriptionBtnClick
        )
        Spacer(Modifier.width(16.dp))
        BottomBtn(Modifier.weight(1f), submitIcon, submitTitle, OkColor.gradientPrimary, enabled, onSubmitClick)
    }
}
