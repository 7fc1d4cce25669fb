/*
 * Builds the main point-of-sale screen: a rounded side bar of menu destinations beside a content
 * area that swaps pages by the current destination, with dialogs and panels stacked over both.
 * State comes from MainViewModel through Orbit's collectAsState, and every user action is sent
 * back as a MainContract.Intent, so the view model owns which page, dialog or panel is visible.
 * The one exception is the shift page, whose visibility is held locally in shiftShown. Fast-food
 * intents arrive as side effects, are written into a StateFlow, and reach FastFoodPage through
 * MainArea.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.ui.components.FoodQuantityPanel
import cn.com.garmerio.psr_bar.ui.components.OrderDescriptionPanel
import cn.com.garmerio.psr_bar.ui.components.SimpleDialog
import cn.com.garmerio.psr_bar.ui.intents.FastFoodIntent
import cn.com.garmerio.psr_bar.ui.nav.MainMenuDestination
import cn.com.garmerio.psr_bar.ui.screens.main.CustomerGiftPage
import cn.com.garmerio.psr_bar.ui.screens.main.DinePage
import cn.com.garmerio.psr_bar.ui.screens.main.FastFoodPage
import cn.com.garmerio.psr_bar.ui.screens.main.MemberPage
import cn.com.garmerio.psr_bar.ui.screens.main.OrderPage
import cn.com.garmerio.psr_bar.ui.screens.main.ReservationPage
import cn.com.garmerio.psr_bar.ui.screens.main.SettingsPage
import cn.com.garmerio.psr_bar.ui.screens.main.ShiftPage
import cn.com.garmerio.psr_bar.ui.screens.main.StatisticPage
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.vm.MainContract
import cn.com.garmerio.psr_bar.vm.MainViewModel
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.androidx.compose.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

@Composable
fun MainScreen(model: MainViewModel = koinViewModel()) {
    val ctx = LocalContext.current
    // The current lifecycle state is read here and handed to collectAsState, which uses it when
    // collecting the view model's state.
    val lifecycle = LocalLifecycleOwner.current.lifecycle.currentStateAsState().value
    val uiState by model.collectAsState(lifecycle)
    // The only writer is the SendFastFoodIntent side effect below; MainArea hands this flow to
    // FastFoodPage as a read-only StateFlow. Remembered, so the page keeps collecting the one flow.
    val ffIntentFlow = remember { MutableStateFlow<FastFoodIntent>(FastFoodIntent.IDLE) }
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    // Kept out of the view model, so opening or closing the shift page sends no intent; only the
    // side bar's shift item sets it and ShiftPage's callback clears it.
    var shiftShown by remember {
        mutableStateOf(false)
    }

    // Keyed on Unit, so the four loads run once when MainScreen enters composition, not on each
    // recomposition; the side bar has no items until LoadSideBarDestinations fills
    // sideBarDestinations.
    LaunchedEffect(Unit) {
        model.setIntent(MainContract.Intent.LoadMerchantInfo(ctx))
        model.setIntent(MainContract.Intent.LoadMerchantSetting(ctx))
        model.setIntent(MainContract.Intent.LoadReceiptSetting)
        model.setIntent(MainContract.Intent.LoadSideBarDestinations(ctx))
    }

    model.collectSideEffect {
        when (it) {
            is MainContract.SideEffect.ShowError -> {
                // Errors are only logged at debug level; nothing is shown to the user.
                LogUtils.d("MainScreenError: ${it.error.message}")
            }

            is MainContract.SideEffect.SendFastFoodIntent -> {
                ffIntentFlow.value = it.intent
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(OkColor.black),
        contentAlignment = Alignment.Center
    ) {
        // The side panel has a fixed width, so with weight(1f) on MainArea the content area takes
        // whatever width remains.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(32.dp))
                .background(OkColor.grayLight4)
                .systemBarsPadding(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The side bar reports the clicked position in sideBarDestinations, and the view model
            // is expected to turn it into curDestinationIndex and curDestination.
            SidePanel(uiState.sideBarDestinations, uiState.curDestinationIndex, {
                model.setIntent(MainContract.Intent.OnSideBarItemClick(it))
            }, {
                model.setIntent(MainContract.Intent.OnExitBtnClick)
            }, {
                shiftShown = true
            })

            MainArea(
                Modifier
                    .fillMaxHeight()
                    .weight(1f),
                uiState.curDestination, {
                    model.setIntent(MainContract.Intent.OnClearOrderBtnClick)
                }, {
                    model.setIntent(MainContract.Intent.OnShowQuantityPanel(it))
                }, {
                    model.setIntent(MainContract.Intent.OnShowOrderDescriptionPanel(it))
                },
                ffIntentFlow
            )
        }

        // Overlays are declared after the Row inside the Box, so they draw over the main layout;
        // if several are visible at once, the later ones here draw on top, with the shift page
        // uppermost.
        if (uiState.isClearDialogShown) {
            SimpleDialog(
                stringResource(R.string.prompt),
                stringResource(R.string.clear_order_prompt),
                stringResource(R.string.clear),
                stringResource(R.string.cancel),
                onDismiss = {
                    model.setIntent(MainContract.Intent.DismissClearOrderDialog)
                },
                onConfirm = {
                    model.setIntent(MainContract.Intent.OnClearOrderConfirm)
                }
            )
        }

        if (uiState.isFoodQuantityPanelShown) {
            // The confirm and send-gift callbacks each forward the panel's value inside their own
            // intent, so the view model decides what each action does to the order.
            FoodQuantityPanel(koinViewModel(), uiState.foodForQuantityPanel, isRtl, {
                model.setIntent(MainContract.Intent.DismissFoodQuantityPanel)
            }, {
                model.setIntent(MainContract.Intent.OnFoodQuantityPanelConfirm(it))
            }, {
                model.setIntent(MainContract.Intent.OnFoodQuantityPanelSendGift(it))
            })
        }

        if (uiState.isOrderDescriptionPanelShown) {
            OrderDescriptionPanel(koinViewModel(), uiState.activeDescriptionIds, isRtl, {
                model.setIntent(MainContract.Intent.DismissOrderDescriptionPanel)
            }, { simpleDescriptions ->
                model.setIntent(
                    MainContract.Intent.OnOrderDescriptionPanelConfirm(
                        simpleDescriptions
                    )
                )
            })
        }

        if (uiState.isExitDialogShow) {
            SimpleDialog(
                stringResource(R.string.exit),
                stringResource(R.string.exit_prompt),
                stringResource(R.string.exit),
                stringResource(R.string.cancel),
                onDismiss = {
                    model.setIntent(MainContract.Intent.DismissExitDialog)
                },
                onConfirm = {
                    model.setIntent(MainContract.Intent.OnExitConfirm)
                }
            )
        }

        if (shiftShown) {
            ShiftPage({
                shiftShown = false
            })
        }
    }
}

/**
 * Shows one page for the current destination, with no left padding because SidePanel's own 32dp
 * outer padding already leaves that gap.
 */
@Composable
fun MainArea(
    modifier: Modifier,
    curDestination: MainMenuDestination,
    onClearOrderBtnClick: () -> Unit,
    onShowQuantityPanel: (Food) -> Unit,
    onShowOrderDescriptionPanel: (List<Int>) -> Unit,
    intentFlow: StateFlow<FastFoodIntent>
) {
    Column(
        modifier = modifier.padding(top = 32.dp, end = 32.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        when (curDestination) {
            MainMenuDestination.Dine -> DinePage()
            // Only the fast-food page receives callbacks and the intent flow; its clear, quantity
            // and description actions come back up to MainScreen as view-model intents.
            MainMenuDestination.FastFood -> FastFoodPage(
                Modifier,
                onClearOrderBtnClick,
                onShowQuantityPanel,
                onShowOrderDescriptionPanel,
                intentFlow
            )

            MainMenuDestination.Reserve -> ReservationPage()
            MainMenuDestination.Member -> MemberPage()
            MainMenuDestination.CustomerGift -> CustomerGiftPage()
            MainMenuDestination.Order -> OrderPage()
            MainMenuDestination.Statistic -> StatisticPage()
            MainMenuDestination.Setting -> SettingsPage()

            else -> {
                Text("else")
            }
        }
    }
}

/**
 * Lists the view model's destinations first, then two fixed items, shift and exit, that are not
 * part of the destination list and are never drawn as selected.
 */
@Composable
fun SidePanel(
    destinations: List<MainMenuDestination>,
    selectedIndex: Int,
    onItemClick: (Int) -> Unit,
    onExitClick: () -> Unit,
    onShiftClick: () -> Unit
) {
    // The outer 32dp padding sits outside the 128dp width, so the panel takes 128 + 2 × 32 = 192dp
    // of the row; clipping comes before verticalScroll so the scrolled items stay inside the
    // rounded corners.
    Column(
        modifier = Modifier
            .padding(32.dp)
            .width(128.dp)
            .fillMaxHeight()
            .clip(RoundedCornerShape(16.dp))
            .verticalScroll(rememberScrollState())
            .background(OkColor.white)
            .padding(16.dp, 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(16.dp))
        // The item's position in the list is the index sent on click and compared with
        // selectedIndex; if selectedIndex is outside the list's range, no item is highlighted.
        destinations.forEachIndexed { index, d ->
            SideBarItem(
                Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable {
                        onItemClick(index)
                    },
                d.text, d.iconNormal, d.iconActive, index == selectedIndex
            )
        }
        // The same icon is passed for both states, and selected keeps its false default, so this
        // item's look never changes.
        SideBarItem(
            Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable {
                    onShiftClick()
                },
            stringResource(R.string.shift_menu), R.drawable.ic_switch, R.drawable.ic_switch
        )
        // Clicking exit only asks the view model to show the exit dialog; leaving the screen waits
        // for OnExitConfirm.
        SideBarItem(
            Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable {
                    onExitClick()
                },
            stringResource(R.string.exit), R.drawable.ic_exit, R.drawable.ic_exit
        )
    }
}

/**
 * Draws one side-bar entry as an icon above its label, switching both icon and text color when
 * selected.
 */
@Composable
fun SideBarItem(
    modifier: Modifier,
    name: String,
    @DrawableRes
    iconNormal: Int,
    @DrawableRes
    iconActive: Int,
    selected: Boolean = false
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(0.dp, 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val icon = if (selected) {
            iconActive
        } else {
            iconNormal
        }
        // The 2dp padding inside the 48dp size leaves a 44dp drawn icon.
        Image(
            painter = painterResource(id = icon),
            contentDescription = "",
            Modifier
                .size(48.dp)
                .padding(2.dp)
        )
        Text(
            text = name,
            color = if (selected) {
                OkColor.carrot
            } else {
                OkColor.grayDark3
            },
            textAlign = TextAlign.Center
        )
    }
}
