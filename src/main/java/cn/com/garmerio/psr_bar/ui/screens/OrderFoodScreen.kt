/*
 * Builds the order-food screen of one table. OrderFoodScreen reads state from OrderFoodViewModel,
 * sends the load intents when it enters composition (the table's orders once its table is in) and
 * draws OrderFoodScreenColumnContent: the side panel with the table's orders and the order being
 * built or added to, and the food panel. Every click becomes an OrderFoodContract intent. The clear
 * dialog, the quantity panel, the description panel and the spec panel are drawn above the layout
 * only while their state flags are set, and each one reports back through intents.
 *
 * The side panel: SidePanel (the overload OrderFoodScreenColumnContent calls) is orderFoodBody, the
 * header with the back button and the table, the row of order buttons, then either orderFoodColumn
 * (the new order: addOrderFoodList's lines, the totals and the clear, description and make-order
 * buttons) or orderFoodDetailCard (a placed order: orderFoodTotals with addOrderLists's details and
 * pending additions, the order total, and the add-food and checkout buttons).
 */
package cn.com.garmerio.psr_bar.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.MerchantCheckoutMode
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.ui.components.ChangingTablesPanel
import cn.com.garmerio.psr_bar.ui.components.FoodQuantityPanel
import cn.com.garmerio.psr_bar.ui.components.OrderDescriptionPanel
import cn.com.garmerio.psr_bar.ui.components.ReturnFoodPanel
import cn.com.garmerio.psr_bar.ui.components.SimpleDialog
import cn.com.garmerio.psr_bar.ui.components.SpecSelectPanel
import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.ui.screens.main.BottomBtn
import cn.com.garmerio.psr_bar.ui.screens.main.FastFoodPageBottom
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.utils.HotSpot
import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal
import cn.com.garmerio.psr_bar.vm.OrderFoodContract
import cn.com.garmerio.psr_bar.vm.OrderFoodViewModel
import com.blankj.utilcode.util.LogUtils
import es.dmoral.toasty.Toasty
import org.koin.androidx.compose.koinViewModel
import org.koin.java.KoinJavaComponent
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

/**
 * Screen entry point; the view model comes from Koin unless one is passed in.
 */
@Composable
fun OrderFoodScreen(
    viewModel: OrderFoodViewModel = koinViewModel()
) {
    // The owner's lifecycle state, read as Compose state so each lifecycle change recomposes the
    // screen; it is handed to the orbit state collection below.
    val lifecycle by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    // The view model's current orbit state; every part of the screen below reads this one
    // snapshot, and each new state recomposes them.
    val state = viewModel.collectAsState(lifecycle).value
    // Passed down to every panel: in RTL the header shows the table's name_ug instead of name_zh,
    // and the lists and panels get the same flag.
    val isRTL = LocalLayoutDirection.current == LayoutDirection.Rtl

    // Keyed on Unit, so these four loads are sent once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        // The table is requested first because the orders' effect below waits for its id.
        viewModel.setIntent(OrderFoodContract.Intent.LoadTable)
        viewModel.setIntent(OrderFoodContract.Intent.LoadCheckoutMode)
        viewModel.setIntent(OrderFoodContract.Intent.LoadFoodsWithCategory)
        viewModel.setIntent(OrderFoodContract.Intent.LoadFoodDescriptions)
    }
    // The orders are the table's: they load once the table is in state.
    LaunchedEffect(state.table.id) {
        // Keyed on the table id: the first run, with no table yet, sends nothing; once LoadTable
        // fills the id, the effect runs again and loads the orders, and each later change of table
        // id reloads them.
        if (state.table.id != null) viewModel.setIntent(OrderFoodContract.Intent.LoadOrders)
    }

    // ShowFoods on entering composition, HideFoods on leaving it (OrderFoodDisposable).
    DisposableEffect(Unit) {
        // Sent when the effect starts, before the dispose handle is built.
        viewModel.setIntent(OrderFoodContract.Intent.ShowFoods)
        // The lambda's last expression is the effect's result, so the handle that
        // OrderFoodDisposable returns has to stay at the end of this block.
        OrderFoodDisposable(viewModel)
    }

    // Read here, in composition, because the side-effect handler below is not composable and
    // cannot read LocalContext itself.
    val context = LocalContext.current
    // A voucher scan asked for (RequestVoucherScan): the hardware scanner (HotSpot's keyboard scan
    // mode) puts the next code it reads into the voucher panel's code field.
    var isVoucherScanRequested by remember { mutableStateOf(false) }
    // Each side effect the view model posts is handled here: errors and toasts need the context
    // above, navigation goes through MainNav, and a scan request only flips the local flag.
    viewModel.collectSideEffect {
        when (it) {
            is OrderFoodContract.SideEffect.ShowError -> {
                // A null message falls back to one fixed text, both in the log and in the toast,
                // which stays up for the long duration.
                LogUtils.d("OrderFoodScreenError: ${it.error.message ?: "未知错误"}")
                Toasty.error(context, it.error.message ?: "未知错误", Toast.LENGTH_LONG).show()
            }
            is OrderFoodContract.SideEffect.ShowToast -> Toasty.info(context, it.message).show()
            is OrderFoodContract.SideEffect.NavigateTo -> when (it.dest) {
                // CHECKOUT pushes the checkout route and BACK pops the stack; these are the two
                // NavDest values this when handles.
                OrderFoodContract.NavDest.CHECKOUT -> MainNav.navigate(MainDestination.Checkout.route)
                OrderFoodContract.NavDest.BACK -> MainNav.back()
            }
            is OrderFoodContract.SideEffect.RequestVoucherScan -> isVoucherScanRequested = true
        }
    }

    // The black full-screen backdrop; the side panel and the food panel are centred in it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(OkColor.black),
        contentAlignment = Alignment.Center
    ) {
        // All ordinary content; the dialogs and panels after this Box appear only while their
        // state flags are set.
        OrderFoodScreenColumnContent(state = state, viewModel = viewModel, isRTL = isRTL)
    }

    // Nothing on this screen clears isClearDialogShown; the dialog only sends the dismiss or
    // confirm intent, and it leaves the composition when a later state has the flag off. The same
    // holds for every flag-driven panel below.
    if (state.isClearDialogShown) {
        SimpleDialog(
            title = stringResource(R.string.prompt),
            message = stringResource(R.string.clear_order_confirm),
            confirmText = stringResource(R.string.clear),
            cancelText = stringResource(R.string.cancel),
            isOnlyConfirm = false,
            onDismiss = { viewModel.setIntent(OrderFoodContract.Intent.DismissClearOrderDialog) },
            onConfirm = { viewModel.setIntent(OrderFoodContract.Intent.OnClearOrderConfirm) }
        )
    }

    // The same pattern for clearing the pending additions of a placed order, with its own dismiss
    // and confirm intents.
    if (state.isConfirmClearAdditionalDialogShown) {
        SimpleDialog(
            title = stringResource(R.string.clear_additional),
            message = stringResource(R.string.clear_additional_confirm),
            confirmText = stringResource(R.string.clear),
            cancelText = stringResource(R.string.cancel),
            isOnlyConfirm = false,
            onDismiss = { viewModel.setIntent(OrderFoodContract.Intent.DismissConfirmClearAdditionalDialog) },
            onConfirm = { viewModel.setIntent(OrderFoodContract.Intent.OnConfirmClearAdditional) }
        )
    }

    if (state.isFoodQuantityPanelShown) {
        // The food whose quantity is edited comes from state; confirm and send-gift each hand a
        // food back to the view model through their own intent.
        FoodQuantityPanel(
            food = state.foodForQuantityPanel,
            rtl = isRTL,
            onRequestDismiss = { viewModel.setIntent(OrderFoodContract.Intent.DismissFoodQuantityPanel) },
            onConfirm = { food -> viewModel.setIntent(OrderFoodContract.Intent.OnFoodQuantityPanelConfirm(food)) },
            onSendGift = { food -> viewModel.setIntent(OrderFoodContract.Intent.OnFoodQuantityPanelSendGift(food)) }
        )
    }

    if (state.isOrderDescriptionPanelShown) {
        // Opened with the currently active description ids, so it starts from the order's present
        // notes; confirm returns the picked descriptions.
        OrderDescriptionPanel(
            activeDescriptionIds = state.activeDescriptionIds,
            rtl = isRTL,
            onRequestDismiss = { viewModel.setIntent(OrderFoodContract.Intent.DismissOrderDescriptionPanel) },
            onConfirm = { descriptions ->
                viewModel.setIntent(OrderFoodContract.Intent.OnOrderDescriptionPanelConfirm(descriptions))
            }
        )
    }

    if (state.isVoucherPanelShown) {
        // Its food list is the first category's foods, falling back to state.foods when there are
        // no categories: an empty categories list makes firstOrNull null, so state.foods is used.
        // Every callback maps to exactly one voucher intent.
        VoucherRedeemPanel(
            state = state,
            foods = state.categories.firstOrNull()?.foods ?: state.foods,
            onDismiss = { viewModel.setIntent(OrderFoodContract.Intent.DismissVoucherPanel) },
            onCodeChange = { viewModel.setIntent(OrderFoodContract.Intent.OnVoucherCodeChange(it)) },
            onVerify = { viewModel.setIntent(OrderFoodContract.Intent.OnVoucherVerifyClick) },
            onRescan = { viewModel.setIntent(OrderFoodContract.Intent.OnVoucherRescanClick) },
            onOptionSelect = { viewModel.setIntent(OrderFoodContract.Intent.OnVoucherOptionSelect(it)) },
            onManualFoodChange = { id, delta -> viewModel.setIntent(OrderFoodContract.Intent.OnVoucherManualFoodChange(id, delta)) },
            onManualSearch = { viewModel.setIntent(OrderFoodContract.Intent.OnVoucherManualSearch(it)) },
            onRedeem = { viewModel.setIntent(OrderFoodContract.Intent.OnVoucherRedeemConfirm) },
        )
    }
    // Scanning needs both a pending request and the open panel: closing the panel stops the
    // scanner, but the request flag stays true, so reopening the panel scans again.
    val isVoucherScanning = isVoucherScanRequested && state.isVoucherPanelShown
    // Trace: RequestVoucherScan sets the flag with the panel open, so the effect registers the
    // receiver and turns scan mode on; the first code read clears the flag, the key turns false,
    // and the effect's dispose unregisters and turns scan mode off, so each request takes one
    // code.
    BarcodeScanEffect(isVoucherScanning) { code ->
        isVoucherScanRequested = false
        // The scanned code is sent as a code change, the same intent as typing in the field;
        // verifying stays a separate intent.
        viewModel.setIntent(OrderFoodContract.Intent.OnVoucherCodeChange(code))
    }

    // Copied into a local so the null check below can smart-cast it; a property read through state
    // cannot be smart-cast.
    val specPanelFood = state.specPanelFood
    if (state.isSpecPanelShown && specPanelFood != null) {
        // Opened with the prefilled spec, flavors, quantity and description ids from state;
        // confirm sends the overwrite flag read from this composition's state, together with the
        // food captured above.
        SpecSelectPanel(
            food = specPanelFood,
            foodDescriptions = state.foodDescriptions,
            isRtl = isRTL,
            overwrite = state.specPanelOverwrite,
            initialSpec = state.specPanelPrefillSpec,
            initialFlavors = state.specPanelPrefillFlavors,
            initialQuantity = state.specPanelPrefillQuantity,
            initialDescriptionIds = state.specPanelPrefillDescriptionIds,
            onCancel = { viewModel.setIntent(OrderFoodContract.Intent.DismissSpecPanel) },
            onConfirm = { result ->
                viewModel.setIntent(OrderFoodContract.Intent.OnSpecPanelConfirm(result, state.specPanelOverwrite, specPanelFood))
            },
            onSendGift = { result ->
                viewModel.setIntent(OrderFoodContract.Intent.OnSpecPanelSendGift(result, specPanelFood))
            }
        )
    }

    // The placed-order panels come last, so they are emitted after all the ones above.
    OrderFoodAfterOrderingPanels(state, viewModel)
}

/**
 * The panels of a placed order: return, the whole-order return dialog, a line's action sheet
 * (transfer, with or without notifying the kitchen), the transfer quantity and target panels, and
 * the changing-tables panel with its confirm dialog (another table, or another table's order).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun OrderFoodAfterOrderingPanels(state: OrderFoodContract.State, viewModel: OrderFoodViewModel) {
    if (state.isReturnFoodQuantityPanelShown) {
        // Return of one line of a placed order: the detail comes from state, and isTransfer false
        // marks the panel as a return.
        ReturnFoodPanel(
            orderDetail = state.returnFoodForQuantityPanelByOrderDetail,
            isTransfer = false,
            onRequestDismiss = { viewModel.setIntent(OrderFoodContract.Intent.DismissReturnFoodQuantityPanel) },
            onConfirm = { viewModel.setIntent(OrderFoodContract.Intent.OnReturnFoodQuantityPanelConfirm(it)) }
        )
    }

    if (state.isReturnOrderConfirmDialogShown) {
        // Confirm step for returning the whole order, reached from the header's return-order
        // button.
        SimpleDialog(
            title = stringResource(R.string.prompt),
            message = stringResource(R.string.return_order_confirm),
            confirmText = stringResource(R.string.confirm),
            cancelText = stringResource(R.string.cancel),
            onDismiss = { viewModel.setIntent(OrderFoodContract.Intent.DismissReturnOrderConfirmDialog) },
            onConfirm = { viewModel.setIntent(OrderFoodContract.Intent.OnReturnOrderConfirm) }
        )
    }

    // A local copy for the smart cast, as with the spec panel's food.
    val sheetDetail = state.foodActionSheetForDetail
    if (state.isFoodActionSheetShown && sheetDetail != null) {
        // Only dismissing the dialog sends DismissFoodActionSheet; the two buttons send only their
        // transfer action.
        val dismiss = { viewModel.setIntent(OrderFoodContract.Intent.DismissFoodActionSheet) }
        // BasicAlertDialog is experimental Material 3 API, hence the opt-in on this function.
        BasicAlertDialog(onDismissRequest = dismiss) {
            // A 360dp card: the rounded clip comes before the white background so the corners are
            // cut, then 16dp of inner padding.
            Column(
                Modifier.width(360.dp).clip(RoundedCornerShape(16.dp)).background(OkColor.white).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(sheetDetail.food_name_zh, color = OkColor.grayDark3, fontSize = 16.sp)
                Row(Modifier.fillMaxWidth().height(48.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Both buttons send the same intent and differ only in its flag: false here,
                    // true for the notify-kitchen button.
                    OrderFoodBottomBtn(R.drawable.ic_switch, stringResource(R.string.transfer_food), OkColor.gradientSecondary, true) {
                        viewModel.setIntent(OrderFoodContract.Intent.OnTransferFoodAction(false))
                    }
                    OrderFoodBottomBtn(R.drawable.ic_switch, stringResource(R.string.notify_kitchen), OkColor.gradientPrimary, true) {
                        viewModel.setIntent(OrderFoodContract.Intent.OnTransferFoodAction(true))
                    }
                }
            }
        }
    }

    // A local copy so the null check smart-casts.
    val transferDetail = state.transferPendingDetail
    if (state.isTransferFoodQuantityPanelShown && transferDetail != null) {
        // The return panel reused for transfer: isTransfer true, and its confirmed value goes to
        // the transfer intent instead of the return one.
        ReturnFoodPanel(
            orderDetail = transferDetail,
            isTransfer = true,
            onRequestDismiss = { viewModel.setIntent(OrderFoodContract.Intent.DismissTransferFoodQuantityPanel) },
            onConfirm = { viewModel.setIntent(OrderFoodContract.Intent.OnTransferQuantityPanelConfirm(it)) }
        )
    }

    if (state.isTransferTargetPanelShown) {
        // The table picker reused as the transfer target, with the transfer title; dismiss and
        // confirm send the transfer-target intents.
        ChangingTablesPanel(
            title = stringResource(R.string.transfer_food),
            onRequestDismiss = { viewModel.setIntent(OrderFoodContract.Intent.DismissTransferTargetPanel) },
            onConfirm = { viewModel.setIntent(OrderFoodContract.Intent.OnTransferTargetConfirm) }
        )
    }

    if (state.isChangingTablesPanelShown) {
        // The same panel with its default title for changing tables; its confirm sends
        // OnChangingTablesPanelConfirm.
        ChangingTablesPanel(
            onRequestDismiss = { viewModel.setIntent(OrderFoodContract.Intent.DismissChangingTablesPanel) },
            onConfirm = { viewModel.setIntent(OrderFoodContract.Intent.OnChangingTablesPanelConfirm) }
        )
    }

    if (state.isChangTableConfirmDialogShown) {
        // Confirm dialog for the table change; dismiss and confirm each send their own intent.
        SimpleDialog(
            title = stringResource(R.string.prompt),
            message = stringResource(R.string.changing_tables),
            confirmText = stringResource(R.string.confirm),
            cancelText = stringResource(R.string.cancel),
            onDismiss = { viewModel.setIntent(OrderFoodContract.Intent.DismissChangTableConfirmDialog) },
            onConfirm = { viewModel.setIntent(OrderFoodContract.Intent.OnChangTableConfirmDialogConfirm) }
        )
    }
}

/** A text button of the side panel's header, as its back button. */
@Composable
private fun HeaderTextBtn(text: String, color: Color = OkColor.grayDark2, onClick: () -> Unit) {
    // Modifier order matters: clip before clickable bounds the ripple to the rounded corners, and
    // padding after clickable makes the 8dp padding part of the touch area.
    Text(
        text = text,
        color = color,
        modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onClick).padding(8.dp)
    )
}

/**
 * The side panel of the order-food screen (OrderFoodScreenColumnContent): orderFoodBody with the
 * callbacks of the lines.
 */
@Composable
internal fun SidePanel(
    viewModel: OrderFoodViewModel,
    isRTL: Boolean,
    onEditOrderFood: (Int) -> Unit,
    onDeleteOrderFood: (Int) -> Unit,
    onDeleteOrderGiftFood: (Int) -> Unit,
    onReturnOrderFood: (Int) -> Unit,
    onUrgeOrderFood: (Int) -> Unit,
    onFoodRowClick: (Int) -> Unit,
    onEditAdditionalOrderFood: (Int) -> Unit,
    onDeleteAdditionalOrderFood: (Int) -> Unit,
    state: OrderFoodContract.State,
) {
    // Arguments are positional and all eight callbacks are (Int) -> Unit, so swapping two of them
    // still compiles; keep them in orderFoodBody's parameter order.
    orderFoodBody(
        viewModel, isRTL, onEditOrderFood, onDeleteOrderFood, onDeleteOrderGiftFood, onReturnOrderFood,
        onUrgeOrderFood, onFoodRowClick, onEditAdditionalOrderFood, onDeleteAdditionalOrderFood, state
    )
}

/**
 * Header (back, table name), the order buttons (new order, then each of the table's orders), and
 * the new order or the picked order below them.
 */
@Composable
internal fun orderFoodBody(
    viewModel: OrderFoodViewModel,
    isRTL: Boolean,
    onEditOrderFood: (Int) -> Unit,
    onDeleteOrderFood: (Int) -> Unit,
    onDeleteOrderGiftFood: (Int) -> Unit,
    onReturnOrderFood: (Int) -> Unit,
    onUrgeOrderFood: (Int) -> Unit,
    onFoodRowClick: (Int) -> Unit,
    onEditAdditionalOrderFood: (Int) -> Unit,
    onDeleteAdditionalOrderFood: (Int) -> Unit,
    state: OrderFoodContract.State,
) {
    // Padding comes before width, so the 440dp white card sits inside a 32dp margin on every side,
    // 504dp wide in all.
    Column(
        modifier = Modifier
            .padding(start = 32.dp, top = 32.dp, bottom = 32.dp, end = 32.dp)
            .width(440.dp)
            .fillMaxHeight()
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white)
    ) {
        // Header row: back, table name, the placed-order buttons or a gap, then the voucher entry.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Same look as HeaderTextBtn (rounded clip, click, 8dp padding), with an arrow before
            // the label; it sends Back.
            Text(
                text = "← " + stringResource(R.string.back),
                color = OkColor.grayDark2,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { viewModel.setIntent(OrderFoodContract.Intent.Back) }
                    .padding(8.dp)
            )
            // The two weighted spacers share the free width equally, so the name sits centred
            // between the back text and the right-hand buttons, not in the whole row.
            Spacer(Modifier.weight(1f))
            // A null name shows as empty text.
            Text(
                text = (if (isRTL) state.table.name_ug else state.table.name_zh).orEmpty(),
                color = OkColor.grayDark3,
                fontSize = 16.sp
            )
            Spacer(Modifier.weight(1f))
            // A placed order can be cancelled as a whole.
            if (state.activeOrderIndex in state.orders.indices) {
                // Both buttons appear only when activeOrderIndex points at one of state.orders;
                // for the new order (-1) or an out-of-range index the gap below takes their place.
                HeaderTextBtn(stringResource(R.string.changing_tables)) { viewModel.setIntent(OrderFoodContract.Intent.OnChangingTablesBtnClick) }
                HeaderTextBtn(stringResource(R.string.return_order)) { viewModel.setIntent(OrderFoodContract.Intent.OnReturnOrder) }
            } else {
                // A Spacer with 16dp padding on each side takes 32dp of width.
                Spacer(Modifier.padding(horizontal = 16.dp))
            }
            // The Douyin voucher entry: the redeem panel.
            HeaderTextBtn(stringResource(R.string.voucher_redeem), OkColor.carrot) {
                // Shown whichever order is picked, new or placed.
                viewModel.setIntent(OrderFoodContract.Intent.OnVoucherRedeemEntryClick)
            }
        }

        // The new order first (index -1), then the table's orders, each reporting its index.
        LazyRow(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                // The new-order button gets the active index to draw its own state; the index its
                // callback gives is sent as ToggleOrder.
                OrderButtonsActiveItem(state.activeOrderIndex) { viewModel.setIntent(OrderFoodContract.Intent.ToggleOrder(it)) }
            }
            // Indexes here are positions in state.orders, the same ones activeOrderIndex and
            // getOrNull below use.
            itemsIndexed(state.orders) { index, _ ->
                val active = index == state.activeOrderIndex
                // The active order gets the light gray background and carrot text, the others
                // white with dark gray text.
                OrderButtonsCountItem(
                    bg = if (active) OkColor.grayLight5 else OkColor.white,
                    onClick = { viewModel.setIntent(OrderFoodContract.Intent.ToggleOrder(it)) },
                    index = index,
                    textColor = if (active) OkColor.carrot else OkColor.grayDark2
                )
            }
        }

        Spacer(Modifier.height(8.dp))
        // A 1dp light gray line under the order buttons.
        Spacer(Modifier.fillMaxWidth().height(1.dp).background(OkColor.grayLight5))

        // getOrNull turns -1 or any out-of-range index into null; with two orders and
        // activeOrderIndex 2, for example, the new order is shown.
        val activeOrder = state.orders.getOrNull(state.activeOrderIndex)
        if (activeOrder == null) {
            // weight(1f) gives the list all the height left in the column, keeping OrderFoodBottom
            // at the card's bottom.
            orderFoodColumn(
                modifier = Modifier.weight(1f),
                orderFoods = state.orderFoods,
                orderGiftFoods = state.orderGiftFoods,
                isRTL = isRTL,
                onEdit = onEditOrderFood,
                onDelete = onDeleteOrderFood,
                onGiftDelete = onDeleteOrderGiftFood,
            )
            // Only the new order gets these totals and the clear, notes and submit buttons.
            OrderFoodBottom(state = state, viewModel = viewModel)
        } else {
            // orderFoodDetailCard puts its list, total and buttons straight into this Column, so
            // the weight lands on the list inside orderFoodTotals and the total and buttons keep
            // their own height below it. Pending gifts use onDeleteOrderGiftFood, the same
            // callback as the new order's gifts.
            orderFoodDetailCard(
                viewModel = viewModel,
                modifier = Modifier.weight(1f),
                order = activeOrder,
                additionalOrderFoods = state.additionalOrderFoods,
                additionalOrderGiftFoods = state.additionalOrderGiftFoods,
                isRTL = isRTL,
                onReturn = onReturnOrderFood,
                onUrge = onUrgeOrderFood,
                onRowClick = onFoodRowClick,
                onEditAdditional = onEditAdditionalOrderFood,
                onDeleteAdditional = onDeleteAdditionalOrderFood,
                onDeleteAdditionalGift = onDeleteOrderGiftFood,
                voucherFaceValues = state.voucherFaceValues,
                onCheckout = { viewModel.setIntent(OrderFoodContract.Intent.OnCheckoutBtnClick) },
            )
        }
    }
}

/** The new order's lines: its foods, then its gifts. */
@Composable
internal fun orderFoodColumn(
    modifier: Modifier,
    orderFoods: List<Food>,
    orderGiftFoods: List<Food>,
    isRTL: Boolean,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onGiftDelete: (Int) -> Unit,
) {
    // The lines get 16dp side padding; the rows themselves come from addOrderFoodList.
    LazyColumn(modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        // this is the LazyListScope; taking the scope as a parameter lets the same rows be added
        // into another lazy list.
        addOrderFoodList(orderFoods, orderGiftFoods, isRTL, onEdit, onDelete, onGiftDelete, this)
    }
}

/** Lazy list content of the new order: each food, then each gift, counting their own indexes. */
internal fun addOrderFoodList(
    orderFoods: List<Food>,
    orderGiftFoods: List<Food>,
    isRTL: Boolean,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onGiftDelete: (Int) -> Unit,
    scope: LazyListScope,
) {
    // Each NewOrderBodyItem call returns item content, which is invoked here with the
    // LazyItemScope; the index is the position in orderFoods.
    scope.itemsIndexed(orderFoods) { index, food -> NewOrderBodyItem(food, isRTL, onEdit, index, onDelete)(this) }
    // Gift indexes restart at 0: with 3 foods and 2 gifts, the second gift is the fifth row but
    // reports index 1 to onGiftDelete.
    scope.itemsIndexed(orderGiftFoods) { index, food -> NewOrderBodyGiftItem(food, isRTL, onGiftDelete, index)(this) }
}

/**
 * The new order's totals and buttons: clear, order notes, and the button that sends the order,
 * as the merchant's checkout mode says: make-bar-order in bar mode, make-order in cashier mode.
 */
@Composable
private fun OrderFoodBottom(state: OrderFoodContract.State, viewModel: OrderFoodViewModel) =
    FastFoodPageBottom(
        enabled = state.orderFoods.isNotEmpty() || state.orderGiftFoods.isNotEmpty(),
        orderFoodCount = state.orderFoodCount,
        orderPrice = state.orderPrice,
        onClearClick = { viewModel.setIntent(OrderFoodContract.Intent.ShowClearDialog) },
        onOrderDescriptionBtnClick = { viewModel.setIntent(OrderFoodContract.Intent.OnOrderDescriptionBtnClick) },
        onSubmitClick = {
            viewModel.setIntent(
                if (state.checkoutMode == MerchantCheckoutMode.BAR_MODE.status) OrderFoodContract.Intent.OnBarOrderBtnClick
                else OrderFoodContract.Intent.OnMakeOrderBtnClick
            )
        },
        submitIcon = R.drawable.ic_order,
        submitTitle = stringResource(R.string.make_order)
    )

/** One button of the side panel's bottom row; the row's buttons share its width equally. */
@Composable
internal fun RowScope.OrderFoodBottomBtn(icon: Int, title: String, bg: Brush, enabled: Boolean, onClick: () -> Unit) {
    // weight needs RowScope, hence the RowScope receiver; two such buttons in one row each get
    // half the width left after the spacing.
    BottomBtn(modifier = Modifier.weight(1f), icon = icon, title = title, bg = bg, enabled = enabled, onClick = onClick)
}

/**
 * A placed order: its details and the pending additions (orderFoodTotals), the order's total, and
 * the add-food and checkout buttons.
 */
@Composable
internal fun orderFoodDetailCard(
    viewModel: OrderFoodViewModel,
    modifier: Modifier,
    order: Order.WithDetails,
    additionalOrderFoods: List<Food>,
    additionalOrderGiftFoods: List<Food>,
    isRTL: Boolean,
    onReturn: (Int) -> Unit,
    onUrge: (Int) -> Unit,
    onRowClick: (Int) -> Unit,
    onEditAdditional: (Int) -> Unit,
    onDeleteAdditional: (Int) -> Unit,
    onDeleteAdditionalGift: (Int) -> Unit,
    voucherFaceValues: Map<String, Float>,
    onCheckout: () -> Unit,
) {
    // The list part; its modifier carries the caller's weight.
    orderFoodTotals(
        modifier, order.details, additionalOrderFoods, additionalOrderGiftFoods, isRTL, voucherFaceValues,
        onReturn, onUrge, onRowClick, onEditAdditional, onDeleteAdditional, onDeleteAdditionalGift
    )
    // The count and price come from the order record, without the pending additions; a null count
    // shows x0 and a null price 0.0, converted to Float before formatting.
    Text(
        stringResource(R.string.total) + ": x${order.order.food_count ?: 0}  ¥${(order.order.total_price ?: 0.0).toFloat().to2Decimal().removeTail()}",
        Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = OkColor.carrot,
        fontSize = 18.sp,
        fontFamily = dinFamily
    )
    // Add-food is enabled only with at least one pending food or gift; checkout is always enabled.
    val hasAdditions = additionalOrderFoods.isNotEmpty() || additionalOrderGiftFoods.isNotEmpty()
    // height(60dp) comes before the 16dp bottom padding, so the buttons get 44dp of height.
    Row(
        Modifier.fillMaxWidth().height(60.dp).padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        OrderFoodBottomBtn(R.drawable.ic_plus2, stringResource(R.string.add_food), OkColor.gradientSecondary, hasAdditions) {
            viewModel.setIntent(OrderFoodContract.Intent.OnAddFoodBtnClick)
        }
        OrderFoodBottomBtn(R.drawable.ic_rmb2, stringResource(R.string.checkout), OkColor.gradientPrimary, true, onCheckout)
    }
}

/** The placed order's lines: its details, then the pending foods and gifts to add to it. */
@Composable
internal fun orderFoodTotals(
    modifier: Modifier,
    details: List<OrderDetail>,
    additionalOrderFoods: List<Food>,
    additionalOrderGiftFoods: List<Food>,
    isRTL: Boolean,
    voucherFaceValues: Map<String, Float>,
    onReturn: (Int) -> Unit,
    onUrge: (Int) -> Unit,
    onRowClick: (Int) -> Unit,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onGiftDelete: (Int) -> Unit,
) {
    LazyColumn(modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        // In addOrderLists, voucherFaceValues comes before onEdit, onDelete and onGiftDelete, an
        // order unlike this function's; mind it when changing either list.
        addOrderLists(
            details, additionalOrderFoods, additionalOrderGiftFoods, isRTL, onReturn, onUrge, onRowClick,
            voucherFaceValues, onEdit, onDelete, onGiftDelete, this
        )
    }
}

/**
 * Lazy list content of a placed order: each detail (a voucher group closed by its footer after
 * its last detail), then each pending food and pending gift on the receipt background.
 */
internal fun addOrderLists(
    details: List<OrderDetail>,
    additionalOrderFoods: List<Food>,
    additionalOrderGiftFoods: List<Food>,
    isRTL: Boolean,
    onReturn: (Int) -> Unit,
    onUrge: (Int) -> Unit,
    onRowClick: (Int) -> Unit,
    voucherFaceValues: Map<String, Float>,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onGiftDelete: (Int) -> Unit,
    scope: LazyListScope,
) {
    // One lazy item per detail; a voucher footer is drawn inside the same item as the detail that
    // closes its group, so it adds no index and scrolls with it.
    scope.itemsIndexed(details) { index, detail ->
        OldOrderBodyItem(detail, isRTL, onReturn, index, onUrge, onRowClick)(this)
        // A footer follows a source_type 2 detail whose next detail has another voucher code; for
        // the last detail getOrNull gives null, so a non-null code closes the group. E.g. A and B
        // with code X, then C with code Y, all source_type 2: footers after B and C, not after A.
        if (detail.source_type == 2 && details.getOrNull(index + 1)?.voucher_code != detail.voucher_code) {
            // The footer gets the whole face-value map and the closing detail.
            OldOrderBodyVoucher(voucherFaceValues, detail)(this)
        }
    }
    scope.itemsIndexed(additionalOrderFoods) { index, food -> OldOrderBodyEditDeleteItem(food, isRTL, onEdit, index, onDelete) }
    scope.itemsIndexed(additionalOrderGiftFoods) { index, food -> OldOrderBodyGiftItem(food, isRTL, onGiftDelete, index) }
}

/**
 * While [active], the hardware scanner (HotSpot's keyboard scan mode) is on and each code it reads
 * goes to [onCode]; both are undone when [active] ends or the screen leaves.
 */
@Composable
internal fun BarcodeScanEffect(active: Boolean, onCode: (String) -> Unit) {
    // Keyed only on active: each flip disposes the old run and starts a new one, while a new
    // onCode lambda alone does not restart it, so the receiver unregistered is the same instance
    // this run registered.
    DisposableEffect(active) {
        // HotSpot is fetched from Koin each time the effect runs, inactive runs included.
        val hotSpot = KoinJavaComponent.get<HotSpot>(HotSpot::class.java)
        if (active) {
            // The receiver is registered before scan mode is turned on.
            hotSpot.registerBarcodeReceiver(onCode)
            hotSpot.setKeyboardScanMode(true)
        }
        onDispose {
            // An inactive run registered nothing, so its dispose leaves the scanner untouched.
            if (active) {
                hotSpot.unregisterBarcodeReceiver(onCode)
                // Scan mode goes off after the receiver is removed, the reverse of the start
                // order.
                hotSpot.setKeyboardScanMode(false)
            }
        }
    }
}
