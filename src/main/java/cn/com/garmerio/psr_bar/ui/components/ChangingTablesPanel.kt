/*
 * Renders a modal table-picking dialog whose content comes entirely from a ChangingTableViewModel,
 * following the Orbit MVI pattern. On entry the panel sends three load intents once and starts a
 * table refresh, which it stops again when it leaves composition. Every child composable reads the
 * same State snapshot and reports taps back as intents such as ToggleArea or ToggleFilter. The
 * view model answers through side effects, which this file turns into dismissal, confirmation,
 * toasts or log lines. Area and filter labels switch between name_ug and name_zh depending on
 * layout direction.
 */
package cn.com.garmerio.psr_bar.ui.components

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.TableStatus
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.vm.ChangingTableContract
import cn.com.garmerio.psr_bar.vm.ChangingTableViewModel
import com.blankj.utilcode.util.LogUtils
import es.dmoral.toasty.Toasty
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

/**
 * The viewModel is resolved from Koin unless one is passed in. The context is used only for
 * showing toasts. onRequestDismiss runs in two cases: when the dialog asks to close and when the
 * view model emits OnDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChangingTablesPanel(
    viewModel: ChangingTableViewModel = koinViewModel<ChangingTableViewModel>(),
    onRequestDismiss : () -> Unit,
    onConfirm : () -> Unit,
    title : String? = null,
    context : Context = LocalContext.current,
) {

    val lifecycleOwner = LocalLifecycleOwner.current
    // The current lifecycle state is passed to Orbit's collectAsState as the state at which the
    // view model's state is collected.
    val lifecycleState by lifecycleOwner.lifecycle.currentStateAsState()
    val state by viewModel.collectAsState(lifecycleState)
    // In right-to-left layouts the area and filter labels use name_ug; otherwise they use name_zh.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    // The Unit key makes this run once each time the panel enters composition. The intents are
    // sent in the order areas, filters, tables, but when each one finishes is up to the view
    // model.
    LaunchedEffect(Unit) {
        viewModel.setIntent(ChangingTableContract.Intent.LoadAreas) // 加载区域列表
        viewModel.setIntent(ChangingTableContract.Intent.LoadFilters) // 加载筛选器
        viewModel.setIntent(ChangingTableContract.Intent.LoadTables) // 加载餐桌
    }

    // Each ShowTables is paired with a HideTables in onDispose, so leaving composition for any
    // reason always sends the matching stop intent.
    DisposableEffect(Unit) {
        viewModel.setIntent(ChangingTableContract.Intent.ShowTables) // 开启餐桌状态刷新
        onDispose {
            // 停止餐桌状态刷新
            viewModel.setIntent(ChangingTableContract.Intent.HideTables)
        }
    }

    viewModel.collectSideEffect {
        when(it) {
            is ChangingTableContract.SideEffect.ShowError -> {
                // Errors are only written to the debug log and are never shown to the user.
                LogUtils.d(it.error.message)
            }
            is ChangingTableContract.SideEffect.OnDismiss -> {
                onRequestDismiss()
            }
            is ChangingTableContract.SideEffect.OnConfirm -> {
                onConfirm()
            }
            is ChangingTableContract.SideEffect.ShowToast -> {
                // The when covers every ToastType, and each type maps to the Toasty style of the
                // same name.
                when(it.type) {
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
            }
        }
    }

    // Clicks outside the dialog are ignored, so only the platform dismiss request or an OnDismiss
    // side effect closes it. The platform default width is turned off so the fixed 1200dp width
    // can take effect.
    BasicAlertDialog(
        onDismissRequest = onRequestDismiss,
        modifier = Modifier.width(1200.dp),
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false),
    ) {
        Row(
            modifier = Modifier
                .width(1200.dp)
                .height(800.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(OkColor.white)
                .padding(32.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(4.dp)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // If no title is passed, the changing_tables string resource is shown instead.
                val titleText = title ?: stringResource(R.string.changing_tables)
                Text(text = titleText, color = OkColor.black, fontSize = 16.sp)
                // 区域和餐桌状态过滤器
                ChangingTableTop(
                    viewModel = viewModel,
                    state = state,
                    isRtl = isRtl
                )
                Spacer(Modifier.height(32.dp))
                // 餐桌列表显示前加载
                if (state.isTablesShown) {
                    // 餐桌列表
                    ChangingTableTables(
                        modifier = Modifier.weight(1f),

                        viewModel = viewModel,
                        state = state,
                        isRtl = isRtl
                    )
                } else {
                    // The placeholder takes the same weight(1f) as the grid would, so the footer
                    // stays in place while the tables are loading.
                    Box(modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f), contentAlignment = Alignment.Center) {
                        LoadingIndicator(48.dp)
                    }
                }
                Spacer(Modifier.height(32.dp))
                // 底部按钮
                CompositionLocalProvider(
                    LocalLayoutDirection provides LayoutDirection.Ltr
                ) {
                    // The footer is forced to left-to-right layout, so its buttons keep the same
                    // order in right-to-left locales.
                    ChangingTablesPanelFooter(viewModel, state)
                }
            }
        }
    }
}

/**
 * The bottom bar: the orders of the chosen table to merge into, when it has any, then cancel and
 * confirm. Both buttons only send intents; the view model answers through OnDismiss and OnConfirm
 * side effects.
 */
@Composable
fun ChangingTablesPanelFooter(
    viewModel: ChangingTableViewModel,
    state: ChangingTableContract.State,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        Box(modifier = Modifier.weight(1f)) {
            if (state.orders.isNotEmpty()) {
                // 并入订单
                ChangingTableOrderButtons(state.orders.size, state.activeOrderIndex) {
                    viewModel.setIntent(ChangingTableContract.Intent.ToggleOrder(it))
                }
            }
        }
        Spacer(Modifier.width(16.dp))
        Box(
            modifier = Modifier
                .height(48.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(OkColor.gradientSecondary)
                .clickable {
                    viewModel.setIntent(ChangingTableContract.Intent.OnDismiss)
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.cancel),
                modifier = Modifier.padding(horizontal = 32.dp),
                color = OkColor.white,
                fontSize = 16.sp,
            )
        }
        Spacer(Modifier.width(16.dp))
        Box(
            modifier = Modifier
                .height(48.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(OkColor.gradientPrimary)
                .clickable {
                    viewModel.setIntent(ChangingTableContract.Intent.OnConfirm)
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.confirm),
                modifier = Modifier.padding(horizontal = 32.dp),
                color = OkColor.white,
                fontSize = 16.sp,
            )
        }
    }
}

/**
 * Draws a horizontal row with a header followed by count buttons, indexed 0 to count-1. Only the
 * button whose index equals selectedIndex is highlighted, so an out-of-range selectedIndex
 * highlights none. The total height of 57dp is the 48dp row, the 8dp spacer and the 1dp divider.
 */
@Composable
fun ChangingTableOrderButtons(
    count: Int,
    selectedIndex: Int,
    onClick: (Int) -> Unit,
) {
    Column(
        modifier = Modifier.height(57.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // This empty item and the one at the end get a 16dp spacedBy gap next to them, which
            // gives the row a margin at both ends.
            item {
                // 占位
            }
            item {
                ChangingTableOrderButtonsHeader(selectedIndex, onClick)
            }

            // Colours are worked out per index before the item is added. For example, with count 3
            // and selectedIndex 1, button 1 gets a grayLight5 background and carrot text, and
            // buttons 0 and 2 get white with grayDark2.
            for (i in 0..<count) {
                val selected = i == selectedIndex
                val bg = if (selected) {
                    OkColor.grayLight5
                } else {
                    OkColor.white
                }

                val fg = if (selected) {
                    OkColor.carrot
                } else {
                    OkColor.grayDark2
                }
                item {
                    ChangingTableOrderButton(bg, onClick, i, fg)
                }
            }

            item {
                // 占位
            }
        }
        Spacer(Modifier.height(8.dp))
        // A 1dp full-width line under the buttons works as a divider.
        Spacer(Modifier
            .height(1.dp)
            .fillMaxWidth()
            .background(OkColor.grayLight5))
    }
}

/**
 * Builds the filter bar. The area row takes all remaining width and scrolls horizontally when it
 * has many areas. The status filter row is only as wide as its buttons.
 */
@Composable
fun ChangingTableTop(
    viewModel: ChangingTableViewModel,
    state: ChangingTableContract.State,
    isRtl: Boolean,
) {
    Row(
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // 区域筛选器
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .clip(RoundedCornerShape(16.dp))
                .background(OkColor.white)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The index sent with ToggleArea is the area's position in state.areas, and
            // activeAreaIndex is compared against that same position. The !! throws if the name
            // for the current direction is null.
            state.areas.forEachIndexed { index, data ->
                ChangingTableTopButton(
                    text = when (isRtl) {
                        true -> data.name_ug
                        false -> data.name_zh
                    }!!,
                    selected = index == state.activeAreaIndex,
                    onClick = {
                        viewModel.setIntent(ChangingTableContract.Intent.ToggleArea(index)) // 切换区域
                    },
                )
            }
        }
        Spacer(Modifier.width(32.dp))
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .clip(RoundedCornerShape(16.dp))
                .background(OkColor.white),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Status filters work like areas, but they toggle by position in state.statusFilters
            // and compare against activeFilterIndex.
            state.statusFilters.forEachIndexed { index, data ->
                ChangingTableTopButton(
                    text = when (isRtl) {
                        true -> data.name_ug
                        false -> data.name_zh
                    }!!,
                    selected = index == state.activeFilterIndex,
                    onClick = {
                        viewModel.setIntent(ChangingTableContract.Intent.ToggleFilter(index)) // 切换状态筛选
                    },
                )
            }
        }
        Spacer(Modifier.width(32.dp))
    }
}

/**
 * A tab-style button. The selected one has its click disabled, so tapping the active tab sends no
 * intent.
 */
@Composable
fun ChangingTableTopButton(
    text : String,
    selected : Boolean,
    onClick: () -> Unit,
) {
    // Clipping comes before clickable so the ripple follows the rounded corners. The gradient is
    // added through then only when the button is selected.
    Box(
        modifier = Modifier
            .padding(8.dp)
            .fillMaxHeight()
            .clip(RoundedCornerShape(8.dp))
            .clickable(enabled = !selected, onClick = onClick)
            .then(
                if (selected) {
                    Modifier.background(OkColor.gradientPrimary)
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center,

        ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 16.dp),
            color = if (selected) {
                OkColor.white
            } else {
                OkColor.grayDark3
            },
            fontSize = 15.sp,
        )
    }
}

/**
 * Lays the tables out in fixed 144dp columns, with as many columns as fit in the grid's width. The
 * grid has no end padding, unlike its other sides.
 */
@Composable
fun ChangingTableTables(
    modifier: Modifier,
    viewModel: ChangingTableViewModel,
    state: ChangingTableContract.State,
    isRtl: Boolean
) {
    val width = 144.dp
    LazyVerticalGrid(
        columns = GridCells.FixedSize(width),
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(OkColor.grayLight5)
            .padding(start = 16.dp, top = 16.dp, end = 0.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Each item is keyed only by its position, and each ChangingTableTableItem gets its index
        // together with the full state and view model.
        state.tables.forEachIndexed { index, table ->
            item {
                ChangingTableTableItem(width, isRtl, table, index, state, viewModel)
            }
        }
    }
}

/**
 * A table card that shows its name in the centre, a status label at the bottom and a check icon in
 * the top-end corner when selected. Unlike ChangingTableTopButton, it stays clickable when
 * selected.
 */
@Composable
fun ChangingTableTable(
    modifier: Modifier,
    name: String,
    status: Int,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8))
            .background(OkColor.white)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = name,
            color = if (selected) {
                OkColor.greenLight
            } else {
                OkColor.grayDark2
            },
            fontSize = if (selected) 18.sp else 16.sp,
        )

        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            Text(
                text = when (status) {
                    TableStatus.EMPTY.value -> stringResource(R.string.empty)
                    TableStatus.DINING.value -> stringResource(R.string.dining)
                    TableStatus.TAKEN.value -> stringResource(R.string.taken)
                    else -> stringResource(R.string.unknown)
                },
                modifier = Modifier.padding(bottom = 16.dp),
                color = when (status) {
                    TableStatus.EMPTY.value -> OkColor.greenLight
                    TableStatus.DINING.value -> OkColor.carrot
                    TableStatus.TAKEN.value -> OkColor.redLight
                    else -> {
                        OkColor.redLight
                    }
                }
            )
            // The check icon has an empty content description and is only drawn for the selected
            // table.
            if (selected) {
                Icon(
                    painter = painterResource(R.drawable.ic_check_circle),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(16.dp)
                        .size(32.dp),
                    tint = OkColor.greenLight
                )
            }
        }
    }
}
