/*
 * Renders the dine-in floor screen: a top bar of area and status-filter tabs with two batch-mode
 * toggles, then a fixed-width grid of table cells, with floating confirm buttons and a checkout
 * confirmation dialog laid over it. DinePage is the entry point. It sends load and visibility
 * intents to DineViewModel, listens for resume events and side effects, and passes the collected
 * state down to Top and Tables. No composable here changes state itself: every tap goes out
 * through viewModel.setIntent, and the change comes back as new state that recomposes the tree.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.TableStatus
import cn.com.garmerio.psr_bar.ui.activities.MainActivity
import cn.com.garmerio.psr_bar.ui.components.LoadingIndicator
import cn.com.garmerio.psr_bar.ui.components.SimpleDialog
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.vm.main.DineContract
import cn.com.garmerio.psr_bar.vm.main.DineViewModel

import com.blankj.utilcode.util.LogUtils

import es.dmoral.toasty.Toasty

import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

@Composable
fun DinePage(viewModel: DineViewModel = koinViewModel()) {
    // Prefix for the debug log line written when a ShowError side effect arrives.
    val operation = "DinePage";
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle
    // 监听生命周期状态流
    val lifecycleState by lifecycle.currentStateAsState()
    // The current lifecycle state read above is handed to the orbit collector, which ties state
    // collection to the host lifecycle.
    val state by viewModel.collectAsState(lifecycleState)
    // Chooses between the name_ug and name_zh labels in Top; a right-to-left layout selects
    // name_ug.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    // ── 初始化加载 ────────────────────────────────────────────
    LaunchedEffect(Unit) {
        // Keyed on Unit, so these four loads are sent once, in this order, when the page enters
        // composition, and are not repeated on recomposition.
        viewModel.setIntent(DineContract.Intent.LoadAreas)
        viewModel.setIntent(DineContract.Intent.LoadFilters)
        viewModel.setIntent(DineContract.Intent.LoadTables)
        viewModel.setIntent(DineContract.Intent.LoadTablesStatus)
    }

    // ── 组件显示/隐藏 ─────────────────────────────────────────
    DisposableEffect(Unit) {
        // ========== 初始化：组件显示 → 显示表格 ==========
        viewModel.setIntent(DineContract.Intent.ShowTables)

        onDispose {
            // Paired with ShowTables above, so each entry into and exit from composition sends
            // exactly one of each.
            viewModel.setIntent(DineContract.Intent.HideTables)
        }
    }

    // ── 屏幕前后台切换 ────────────────────────────────────────
    DisposableEffect(lifecycle) {
        // ========== 注册生命周期监听器 ==========
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // 屏幕切回前台
                Lifecycle.Event.ON_RESUME -> {
                    // Only ON_RESUME is forwarded; every other lifecycle event is ignored.
                    viewModel.setIntent(DineContract.Intent.OnScreenResumed)
                }

                else -> {}
            }
        }

        // The effect is keyed on lifecycle, so if the owner changes, the old observer is removed
        // and a new one is added to the new lifecycle.
        lifecycle.addObserver(observer)

        // ========== 清理函数：移除监听 ==========
        onDispose {
            // Removing the observer on dispose stops resume events from reaching this view model
            // after the page leaves composition.
            lifecycle.removeObserver(observer)
        }
    }

    // ── Side Effects ──────────────────────────────────────────
    val context = LocalContext.current
    viewModel.collectSideEffect { effect ->
        when (effect) {
            is DineContract.SideEffect.ShowError -> {
                // Errors are only logged, not shown to the user; a null message falls back to the
                // fixed text after the "DinePageError: " prefix.
                LogUtils.d("${operation}Error: ${effect.error.message ?: "未知错误"}")
            }

            is DineContract.SideEffect.PrintBitmap -> {
                // 仅当宿主为 MainActivity 时打印位图
                val activity = context as? MainActivity
                // When the context is not a MainActivity, the cast yields null and the bitmap is
                // not printed.
                activity?.printBitmapInMainActivity(effect.bitmap)
            }

            is DineContract.SideEffect.ShowToast -> {
                // Always uses Toasty's success style, whatever the message says.
                Toasty.success(context, effect.msg).show()
            }
        }
    }

    // ── 批量结账确认弹窗 ──────────────────────────────────────
    if (state.isBatchCheckoutConfirmShown) {
        val cnt = state.selectedBatchCheckoutTables.size
        // The total is the sum of every value in batchCheckoutAmounts, computed separately from
        // cnt, which counts the selected checkout tables.
        val total = state.batchCheckoutAmounts.values.sum()
        val fmt = java.util.Locale.US
        // Locale.US keeps a dot as the decimal separator; for example, amounts 12.5 and 30.0 give
        // "42.50".
        val totalStr = String.format(fmt, "%.2f", total)
        // The dialog stays up while isBatchCheckoutConfirmShown is true; both buttons only send
        // intents and do not close it here.
        SimpleDialog(
            title = "提示", message = "确认对已选" + cnt + "桌现金结账？合计¥" + totalStr,
            confirmText = "确认结账", cancelText = "取消", isOnlyConfirm = false,
            onDismiss = { viewModel.setIntent(DineContract.Intent.DismissBatchCheckoutConfirm) },
            onConfirm = { viewModel.setIntent(DineContract.Intent.OnBatchCheckoutConfirmed) })
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Top(viewModel, state, isRtl)
        Spacer(modifier = Modifier.height(32.dp))
        // weight(1f) in both branches gives the grid or the spinner all the height left after Top
        // and the 32dp spacer.
        if (state.isTablesShown) {
            Tables(Modifier.weight(1f).fillMaxSize(), viewModel, state, isRtl)
        } else {
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                LoadingIndicator(size = 48.dp)
            }
        }
    }
}

@Composable
fun Tables(modifier: Modifier, viewModel: DineViewModel, state: DineContract.State, isRtl: Boolean) {
    // Cell width comes from the whole screen width, not the width of this Box. For example, a
    // 1280dp screen gives (1280 - 224 - 96) / 7 = 960 / 7 ≈ 137.1dp per cell.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // 每个桌位格子的固定宽度：扣除两侧占用后按 7 列均分
    val cellSize = (screenWidth - 224.dp - 96.dp) / 7

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Column(modifier = Modifier.fillMaxSize()) {
            // FixedSize makes every column exactly cellSize wide, with 16dp gaps; as many columns
            // are laid out as the width allows.
            LazyVerticalGrid(
                GridCells.FixedSize(cellSize),
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // One grid item per table, in the order of state.tables. No keys are given, so
                // items are identified by position.
                state.tables.forEach { table ->
                    item { TableGridItem(state, cellSize, isRtl, table, viewModel) }
                }
            }
        }
        // 批量模式下的确认按钮吸附在右下角（BottomEnd）
        if (state.isBatchMode) {
            val cnt = state.selectedBatchTables.size
            // Pinned over the grid at the bottom-end corner with 24dp insets; a tap sends
            // ConfirmBatchTables.
            BatchConfirmFloatingButton(batchCount = cnt, modifier = Modifier.align(Alignment.BottomEnd).padding(end = 24.dp, bottom = 24.dp), onConfirm = { viewModel.setIntent(DineContract.Intent.ConfirmBatchTables) })
        }
        if (state.isBatchCheckoutMode) {
            val cnt = state.selectedBatchCheckoutTables.size
            // Uses the same count and sum as the confirmation dialog in DinePage, so both show
            // matching figures.
            val total = state.batchCheckoutAmounts.values.sum()
            BatchCheckoutFloatingButton(batchCount = cnt, totalAmount = total, modifier = Modifier.align(Alignment.BottomEnd).padding(end = 24.dp, bottom = 24.dp), onConfirm = { viewModel.setIntent(DineContract.Intent.ConfirmBatchCheckout) })
        }
    }
}

/** 批量点菜确认浮动按钮 */
@Composable
fun BatchConfirmFloatingButton(batchCount: Int, modifier: Modifier = Modifier, onConfirm: () -> Unit) {
    // With zero selected tables the button is disabled and shows a prompt instead of the count;
    // with 3 tables it reads "确认点菜(3桌)".
    val canConfirm = batchCount > 0
    // clip comes before background, so the gradient fills a pill shape with 50 percent corners.
    // clickable comes before padding, so the whole padded area takes taps.
    Box(modifier = modifier.clip(RoundedCornerShape(50)).background(OkColor.gradientPrimary).clickable(enabled = canConfirm, onClick = onConfirm).padding(horizontal = 28.dp, vertical = 16.dp), contentAlignment = Alignment.Center) {
        Text(text = if (canConfirm) "确认点菜(" + batchCount + "桌)" else "请选择空桌", color = OkColor.white, fontSize = 16.sp)
    }
}

/**
 * Checkout counterpart of BatchConfirmFloatingButton. It is disabled when no table is selected;
 * otherwise it shows the count and a two-decimal total, so 2 tables and 88.5 read "已选2桌 合计¥88.50".
 */
@Composable
fun BatchCheckoutFloatingButton(batchCount: Int, totalAmount: Double, modifier: Modifier = Modifier, onConfirm: () -> Unit) {
    val canConfirm = batchCount > 0
    Box(modifier = modifier.clip(RoundedCornerShape(50)).background(OkColor.gradientPrimary).clickable(enabled = canConfirm, onClick = onConfirm).padding(horizontal = 28.dp, vertical = 16.dp), contentAlignment = Alignment.Center) {
        val label = if (canConfirm) "已选" + batchCount + "桌 合计¥" + String.format(java.util.Locale.US, "%.2f", totalAmount) else "请先选择就餐中的桌"
        Text(text = label, color = OkColor.white, fontSize = 16.sp)
    }
}

/**
 * Full-width bar form of the batch order confirm, 56dp tall. With no selection it is disabled, the
 * left label prompts for empty tables and the right label is blank.
 */
@Composable
fun BatchConfirmBar(batchCount: Int, onConfirm: () -> Unit) {
    val canConfirm = batchCount > 0
    val barModifier = Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 8.dp).height(56.dp).clip(RoundedCornerShape(14.dp)).background(OkColor.gradientPrimary)
    Row(modifier = barModifier.clickable(enabled = canConfirm, onClick = onConfirm), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        val label = if (canConfirm) "确认点菜(" + batchCount + "桌)" else "请先选择空桌"
        Text(text = label, modifier = Modifier.weight(1f).padding(start = 24.dp), color = OkColor.white, fontSize = 16.sp)
        Text(text = if (canConfirm) "批量点菜 →" else "", modifier = Modifier.padding(end = 24.dp), color = OkColor.white, fontSize = 16.sp)
    }
}

@Composable
fun Table(modifier: Modifier, name: String, status: Int, canSelectEmpty: Boolean = false, canSelectDining: Boolean = false, isChecked: Boolean = false, onClick: () -> Unit) {
    // A table is enabled only in a selection mode that matches its status: canSelectEmpty with
    // EMPTY, or canSelectDining with DINING.
    val isEnabled = (canSelectEmpty && status == TableStatus.EMPTY.value) || (canSelectDining && status == TableStatus.DINING.value)
    val isSelectable = canSelectEmpty || canSelectDining
    val gk = OkColor.grayLight3
    val wk = OkColor.white
    // For example, with canSelectEmpty true and status DINING, isSelectable is true and isEnabled
    // is false, so the cell is gray and ignores taps. With both flags false, every cell is white.
    val cornerBg = if (isSelectable && !isEnabled) gk else wk
    val boxClickable = modifier.clip(RoundedCornerShape(8)).background(cornerBg)
    // The cell takes taps when it is enabled or when no selection mode is on, so outside selection
    // modes every table responds, whatever its status.
    Box(modifier = boxClickable.clickable(enabled = isEnabled || !isSelectable, onClick = onClick), contentAlignment = Alignment.Center) {
        Text(text = name, color = OkColor.grayDark3)
        // This inner full-size Box places the status label at the bottom while the name stays
        // centered in the outer Box.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            val statusText = when (status) {
                TableStatus.EMPTY.value -> stringResource(R.string.empty)
                TableStatus.DINING.value -> stringResource(R.string.dining)
                TableStatus.TAKEN.value -> stringResource(R.string.taken)
                else -> stringResource(R.string.unknown)
            }
            // Unknown status values share TAKEN's red colour, but use the unknown string.
            val clr = when (status) {
                TableStatus.EMPTY.value -> { OkColor.greenLight }
                TableStatus.DINING.value -> { OkColor.carrot }
                TableStatus.TAKEN.value -> { OkColor.redLight }
                else -> { OkColor.redLight }
            }
            Text(text = statusText, modifier = Modifier.padding(bottom = 16.dp), color = clr)
        }
        // The check badge sits in the top-end corner and is drawn last, so it appears above the
        // name and status.
        if (isChecked) {
            Box(modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).size(20.dp).clip(CircleShape).background(OkColor.greenLight), contentAlignment = Alignment.Center) {
                Text(text = "✓", color = OkColor.white, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Header row, 60dp tall: the area tabs take the remaining width, followed by the status filters
 * and the two batch toggles at their natural widths.
 */
@Composable
fun Top(viewModel: DineViewModel, state: DineContract.State, isRtl: Boolean) {
    Row(modifier = Modifier.height(60.dp).fillMaxWidth(), verticalAlignment = Alignment.Top) {
        // Only the area strip scrolls horizontally; weight(1f) gives it whatever width the filters
        // and buttons leave.
        val areasModif = Modifier.fillMaxHeight().weight(1f).clip(RoundedCornerShape(16.dp)).background(OkColor.white).horizontalScroll(rememberScrollState())
        Row(modifier = areasModif, verticalAlignment = Alignment.CenterVertically) {
            // Each area's index is compared with activeAreaIndex and sent with ToggleArea. The
            // name for the current direction must be non-null, or !! throws.
            state.areas.forEachIndexed { idx, area ->
                val word = (if (isRtl) area.name_ug else area.name_zh)!!
                TopButton(text = word, selected = idx == state.activeAreaIndex, onClick = { viewModel.setIntent(DineContract.Intent.ToggleArea(idx)) })
            }
        }
        Spacer(modifier = Modifier.width(32.dp))
        Row(modifier = Modifier.fillMaxHeight().clip(RoundedCornerShape(16.dp)).background(OkColor.white), verticalAlignment = Alignment.CenterVertically) {
            // Filters work the same way, using activeFilterIndex and ToggleFilter.
            state.statusFilters.forEachIndexed { idx, flt ->
                val word = (if (isRtl) flt.name_ug else flt.name_zh)!!
                TopButton(text = word, selected = idx == state.activeFilterIndex, onClick = { viewModel.setIntent(DineContract.Intent.ToggleFilter(idx)) })
            }
        }
        Spacer(modifier = Modifier.width(32.dp))
        // The intent is chosen from the isBatchMode of the state this row was composed with, so
        // one button both enters and leaves batch order mode.
        BatchOrderButton(isBatchMode = state.isBatchMode, onClick = { viewModel.setIntent(if (state.isBatchMode) DineContract.Intent.ExitBatchMode else DineContract.Intent.EnterBatchMode) })
        Spacer(modifier = Modifier.width(16.dp))
        // Same toggle pattern, applied to batch checkout mode.
        BatchCheckoutButton(isBatchCheckoutMode = state.isBatchCheckoutMode, onClick = { viewModel.setIntent(if (state.isBatchCheckoutMode) DineContract.Intent.ExitBatchCheckoutMode else DineContract.Intent.EnterBatchCheckoutMode) })
    }
}

@Composable
fun BatchOrderButton(isBatchMode: Boolean, onClick: () -> Unit) {
    val mode1 = OkColor.gradientPrimary
    val mode0 = OkColor.gradientSecondary
    // The primary gradient marks the active mode and the secondary one the idle mode; the label
    // never changes.
    val gradient = if (isBatchMode) mode1 else mode0
    Box(modifier = Modifier.fillMaxHeight().clip(RoundedCornerShape(16.dp)).background(gradient).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        Text(text = "批量点菜", modifier = Modifier.padding(horizontal = 32.dp), color = OkColor.white)
    }
}

/**
 * Same as BatchOrderButton, but driven by isBatchCheckoutMode and with its own label.
 */
@Composable
fun BatchCheckoutButton(isBatchCheckoutMode: Boolean, onClick: () -> Unit) {
    val mode1 = OkColor.gradientPrimary
    val mode0 = OkColor.gradientSecondary
    val gradient = if (isBatchCheckoutMode) mode1 else mode0
    Box(modifier = Modifier.fillMaxHeight().clip(RoundedCornerShape(16.dp)).background(gradient).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        Text(text = "批量结账", modifier = Modifier.padding(horizontal = 32.dp), color = OkColor.white)
    }
}

@Composable
fun TopButton(text: String, selected: Boolean, onClick: () -> Unit) {
    // Clicking is disabled on the selected tab, so tapping the active area or filter sends no
    // intent.
    val areaButtonModif = Modifier.padding(8.dp).fillMaxHeight().clip(RoundedCornerShape(8.dp)).clickable(enabled = !selected, onClick = onClick)
    val mode1 = OkColor.gradientPrimary
    // Only the selected tab gets a gradient background; the others show the white of the enclosing
    // row.
    val finalModif = if (selected) areaButtonModif.background(mode1) else areaButtonModif
    Box(modifier = finalModif, contentAlignment = Alignment.Center) {
        Text(text = text, modifier = Modifier.padding(horizontal = 16.dp), color = if (selected) OkColor.white else OkColor.grayDark3, fontSize = 15.sp)
    }
}
