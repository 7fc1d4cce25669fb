/*
 * Renders the settings screen: a two-tab header, a scrollable printer-settings form, and an about
 * panel. SettingsPage collects the SettingsViewModel state and hands it down to each section, and
 * user actions go back to the view model as SettingsContract intents. The view model answers
 * through side effects: toasts, error logging, USB detection, or a test print run by the hosting
 * MainActivity. A polling effect rechecks every 500 ms whether a printer is connected and feeds
 * the result to the status row. A confirmation dialog sits between choosing a business-day cut
 * hour and sending it to the view model.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.ui.activities.MainActivity
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.utils.PrinterManager
import cn.com.garmerio.psr_bar.vm.main.SettingsContract
import cn.com.garmerio.psr_bar.vm.main.SettingsViewModel
import com.blankj.utilcode.util.LogUtils
import es.dmoral.toasty.Toasty
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

/**
 * 设置页面主组件
 *
 * 负责渲染设置页面的整体结构，包括打印机检测、副作用处理和UI布局
 *
 * @param viewModel SettingsViewModel实例，用于处理设置相关的业务逻辑
 */
@Composable
fun SettingsPage(
    viewModel: SettingsViewModel = koinViewModel(viewModelStoreOwner = LocalContext.current as ComponentActivity)
) {
    // The lifecycle owner comes from composition, so it is the one hosting this screen.
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle

    // Reading the lifecycle state as Compose state makes this function recompose when the
    // lifecycle changes, and the value is then passed to collectAsState.
    val lifecycleState = lifecycle.currentStateAsState().value
    // Each emission of the view model's state triggers a recomposition that passes the new
    // snapshot to every child below.
    val state = viewModel.collectAsState(lifecycleState).value

    // The application context is used for USB detection because that work may outlive this screen.
    val context = LocalContext.current.applicationContext
    // The activity context is kept separately because only it can be cast to MainActivity for the
    // inner-printer checks and the test print.
    val activityContext = LocalContext.current

    // The view model is MainActivity's, built at its start before anyone logged in, so the page
    // loads the settings each time it opens.
    LaunchedEffect(Unit) {
        viewModel.setIntent(SettingsContract.Intent.LoadSettings)
        viewModel.setIntent(SettingsContract.Intent.LoadMerchantSetting)
    }

    // 打印机是否已连接
    var isPrinterConnected by remember { mutableStateOf(false) }

    // 每隔500毫秒检测打印机连接状态
    val printerType = state.printerSetting.printerType
    val usbDeviceName = state.printerSetting.usbDeviceName
    // The effect is keyed on the two fields the loop reads, so a change to either cancels the loop
    // and starts a new one with fresh values. The loop also stops when the page leaves
    // composition.
    LaunchedEffect(printerType, usbDeviceName) {
        // The loop runs until the coroutine is cancelled, and delay is its only suspension point.
        while (true) {
            // The match uses exact string values, so any type other than the two inner printers
            // falls to the USB branch.
            isPrinterConnected = when (state.printerSetting.printerType) {
                "SUNMI_INNER" -> {
                    // The safe cast returns null when the page is hosted outside MainActivity, and
                    // the status then reads as not connected.
                    val mainActivity = activityContext as? MainActivity
                    mainActivity?.isSunmiPrinterConnected() ?: false
                }

                "MEITUAN_INNER" -> {
                    PrinterManager.isConnected()
                }

                else -> {
                    // For USB, connected only means a device name has been stored, so no hardware
                    // is probed here.
                    state.printerSetting.usbDeviceName.isNotEmpty()
                }
            }
            // Suspending for 500 ms between checks keeps the poll from blocking the main thread,
            // and it lets cancellation take effect.
            delay(500)
        }
    }

    // 处理副作用
    viewModel.collectSideEffect() { sideEffect ->
        when (sideEffect) {
            is SettingsContract.SideEffect.ShowToast -> {
                // Each ToastType maps to a Toasty style, and all of them use
                // LocalSettingUtils.appContext rather than the composition's context.
                when (sideEffect.type) {
                    ToastType.SUCCESS -> {
                        Toasty.success(LocalSettingUtils.appContext, sideEffect.msg).show()
                    }

                    ToastType.ERROR -> {
                        Toasty.error(LocalSettingUtils.appContext, sideEffect.msg).show()
                    }

                    ToastType.INFO -> {
                        Toasty.info(LocalSettingUtils.appContext, sideEffect.msg).show()
                    }

                    ToastType.WARNING -> {
                        Toasty.warning(LocalSettingUtils.appContext, sideEffect.msg).show()
                    }
                }
            }

            is SettingsContract.SideEffect.ShowError -> {
                // Errors are only logged at debug level and never shown to the user.
                LogUtils.d("SettingsPageError: ", sideEffect.error.message)
            }

            is SettingsContract.SideEffect.RequestUsbDetection -> {
                // USB detection is sent back into the view model with the application context. Any
                // result arrives as a new state or as another side effect.
                viewModel.onUsbDetectionRequested(context)
            }

            is SettingsContract.SideEffect.TriggerPrintTest -> {
                // The test print is done by the activity, not the view model, so this side effect
                // needs the activity context.
                val mainActivity = activityContext as? MainActivity
                // If the cast fails, the elvis branch logs an error and the print request is
                // dropped.
                mainActivity?.printTestReceipt() ?: run {
                    LogUtils.e("无法获取 MainActivity 实例，打印失败")
                }
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        SettingsPageTop(viewModel = viewModel, state = state)

        Spacer(modifier = Modifier.height(32.dp))

        // Only indices 0 and 1 render content. Any other index leaves just the tab bar and the
        // spacer.
        if (state.activeTabIndex == 0) {
            // The polled connection flag is passed down explicitly because it lives in this
            // composable's local state, not in the view model state.
            PrinterSettingsLayout(viewModel = viewModel, state = state, isPrinterConnected = isPrinterConnected)
        } else if (state.activeTabIndex == 1) {
            AboutPage()
        }
    }
}

/**
 * 设置页面顶部标签栏
 *
 * 显示打印机设置和关于两个标签页，点击后切换页面内容
 *
 * @param viewModel SettingsViewModel实例，用于处理标签切换逻辑
 * @param state 当前页面状态，包含激活的标签索引
 */
@Composable
fun SettingsPageTop(
    viewModel: SettingsViewModel, state: SettingsContract.State
) {
    // Both tabs sit in a fixed 60 dp rounded bar, and each tab's active look comes from comparing
    // its index with state.activeTabIndex.
    Row(
        modifier = Modifier.height(60.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        TopButton(
            text = stringResource(R.string.printer_settings), selected = state.activeTabIndex == 0
        ) {
            // Switching tabs goes through the view model, so the active index survives
            // recomposition as part of the state.
            viewModel.setIntent(SettingsContract.Intent.ToggleTab(0))
        }
        TopButton(
            text = stringResource(R.string.about), selected = state.activeTabIndex == 1
        ) {
            viewModel.setIntent(SettingsContract.Intent.ToggleTab(1))
        }
    }
}

/**
 * 打印机设置布局
 *
 * 可纵向滚动，显示具体的设置项分组卡片
 *
 * @param viewModel SettingsViewModel实例，用于处理设置更新逻辑
 * @param state 当前页面状态，包含打印机设置数据
 * @param isPrinterConnected 打印机是否已连接
 */
@Composable
fun PrinterSettingsLayout(
    viewModel: SettingsViewModel,
    state: SettingsContract.State,
    isPrinterConnected: Boolean,
) {
    // Scrolling is applied before padding, so the 16 dp inset scrolls together with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        // isPrinterConnected is passed by position after the named arguments, which Kotlin accepts
        // because it is the last parameter in order.
        RightPrinterSettings(
            modifier = Modifier.fillMaxWidth(),
            viewModel = viewModel,
            state = state,
            isPrinterConnected,
        )
    }
}

/**
 * 打印机设置列表（分组卡片式）
 */
@Composable
private fun RightPrinterSettings(
    modifier: Modifier,
    viewModel: SettingsViewModel,
    state: SettingsContract.State,
    isPrinterConnected: Boolean,
) {
    val printerType = state.printerSetting.printerType
    val isSunmi = printerType == "SUNMI_INNER"
    val isMeituan = printerType == "MEITUAN_INNER"
    // USB is the fallback for every other type value. For example, "MEITUAN_INNER" gives isSunmi
    // false, isMeituan true and isUsb false, which hides the printer selector below.
    val isUsb = !isSunmi && !isMeituan

    // 待确认的切日时间，-1 表示没有待确认项
    val pendingCutHour = remember { mutableStateOf(-1) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // 打印机类型选择
        SettingsCard(title = stringResource(R.string.printer_type)) {
            // Selecting the Sunmi option or the USB option sends the same intent with true or
            // false, while Meituan has its own intent.
            TypeOptionRow(
                label = stringResource(R.string.setting_sunmi_inner_printer),
                isSelected = isSunmi,
                onClick = { viewModel.setIntent(SettingsContract.Intent.UpdateUseInnerPrinter(true)) }
            )
            Spacer(modifier = Modifier.height(10.dp))
            TypeOptionRow(
                label = stringResource(R.string.setting_meituan_inner_printer),
                isSelected = isMeituan,
                onClick = { viewModel.setIntent(SettingsContract.Intent.UpdateUseMeituanInnerPrinter) }
            )
            Spacer(modifier = Modifier.height(10.dp))
            TypeOptionRow(
                label = stringResource(R.string.setting_usb_printer),
                isSelected = isUsb,
                onClick = { viewModel.setIntent(SettingsContract.Intent.UpdateUseInnerPrinter(false)) }
            )
        }

        // 打印机配置
        SettingsCard(title = stringResource(R.string.printer_config)) {
            // The device selector is shown only when the type resolves to USB, because the inner
            // printers need no device choice.
            if (isUsb) {
                SettingRow(label = stringResource(R.string.setting_select_printer)) {
                    with(PrinterDeviceSettingRow(state, viewModel)) { Content() }
                }
            }
            SettingRow(label = stringResource(R.string.paper_width)) {
                with(PaperWidthSettingRow(state, viewModel)) { Content() }
            }
            SettingRow(label = stringResource(R.string.print_copies)) {
                with(CopyCountSettingRow(state, viewModel)) { Content() }
            }
            // The last row of each card turns its divider off, so no line is drawn against the
            // card's bottom edge.
            SettingRow(
                label = stringResource(R.string.blank_lines),
                showDivider = false
            ) {
                with(BlankRowCountSettingRow(state, viewModel)) { Content() }
            }
        }

        // 打印机行为
        SettingsCard(title = stringResource(R.string.printer_behavior)) {
            SettingRow(label = stringResource(R.string.printer_status)) {
                // This row only shows the flag polled in SettingsPage and has no access to the
                // view model.
                with(PrinterStatusRow(isPrinterConnected)) { Content() }
            }
            SettingRow(
                label = stringResource(R.string.return_order_kitchen_print),
                showDivider = false
            ) {
                with(KitchenPrintSettingRow(state, viewModel)) { Content() }
            }
        }

        // 营业日设置
        SettingsCard(title = stringResource(R.string.business_day_setting)) {
            // merchantSetting may be null, for example before merchant data has loaded.
            val merchantSetting = state.merchantSetting
            // A missing merchant setting or cut hour shows as 0.
            val cutHour = merchantSetting?.business_day_cut_hour ?: 0
            SettingRow(
                label = stringResource(R.string.business_day_cut_hour),
                showDivider = false
            ) {
                // This content receives the pending holder, not the view model. Any value of 0 or
                // more written to the holder opens the dialog below, and that dialog is the only
                // path to UpdateBusinessDayCutHour.
                with(BusinessDayCutHourSettingRow(cutHour, state, pendingCutHour)) { Content() }
            }
        }

        // 切日时间确认弹窗
        if (pendingCutHour.value >= 0) {
            // The dialog stays while pendingCutHour is 0 or more. Dismissing only resets it
            // to -1. Confirming sends the held hour and then resets it, so the dialog closes
            // either way.
            cn.com.garmerio.psr_bar.ui.components.SimpleDialog(
                title = stringResource(R.string.business_day_cut_confirm_title),
                message = stringResource(R.string.business_day_cut_confirm_msg),
                confirmText = stringResource(R.string.business_day_cut_confirm_ok),
                cancelText = stringResource(R.string.business_day_cut_confirm_cancel),
                onDismiss = {
                    pendingCutHour.value = -1
                },
                onConfirm = {
                    viewModel.setIntent(SettingsContract.Intent.UpdateBusinessDayCutHour(pendingCutHour.value))
                    pendingCutHour.value = -1
                }
            )
        }

        // 底部按钮组
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top,
        ) {
            BottomBtn(
                modifier = Modifier
                    .width(200.dp)
                    .height(56.dp),
                icon = R.drawable.ic_edit,
                title = stringResource(R.string.print_test),
                bg = OkColor.gradientPrimary,
                enabled = true,
            ) {
                // Printing a test goes to the view model first, which later emits TriggerPrintTest
                // for the activity to carry out.
                viewModel.setIntent(SettingsContract.Intent.PrintTest)
            }
            BottomBtn(
                modifier = Modifier
                    .width(200.dp)
                    .height(56.dp),
                icon = R.drawable.ic_edit,
                title = stringResource(R.string.print_disconnect),
                bg = OkColor.gradientSecondary,
                enabled = true,
            ) {
                viewModel.setIntent(SettingsContract.Intent.PrintDisconnect)
            }
        }
    }
}

/**
 * 纸宽切换开关
 *
 * 开关样式的切换组件，用于选择纸张宽度（58mm/80mm）
 * 当前选中项使用渐变背景，未选中项使用透明背景
 *
 * @param is58mm 是否为58mm纸宽，true为58mm，false为80mm
 * @param onSelect58mm 选择58mm时的回调函数
 * @param onSelect80mm 选择80mm时的回调函数
 */
@Composable
internal fun WidthSwitch(is58mm: Boolean, onSelect58mm: () -> Unit, onSelect80mm: () -> Unit) {
    Row(
        modifier = Modifier
            .width(180.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(OkColor.grayLight5)
            .padding(3.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Each tab takes weight 1 in the 180 dp row, so both split the width inside the 3 dp
        // padding. Exactly one tab is active because the flags are opposites.
        WidthTab(title = "58mm", active = is58mm, onClick = onSelect58mm, Modifier.weight(1f))
        WidthTab(title = "80mm", active = !is58mm, onClick = onSelect80mm, Modifier.weight(1f))
    }
}

/**
 * 纸宽切换标签项
 *
 * 单个纸宽选项的标签组件，显示纸宽标题，选中时使用渐变背景
 *
 * @param title 纸宽标题，如"58mm"或"80mm"
 * @param active 是否为当前选中的纸宽项
 * @param onClick 点击时的回调函数
 * @param modifier 修饰符，用于控制布局行为
 */
@Composable
private fun WidthTab(
    title: String, active: Boolean, onClick: () -> Unit, modifier: Modifier
) {
    // Both branches of the background are Brush values, so one background overload serves the
    // active and inactive looks.
    Box(
        modifier = modifier
            .height(40.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(
                if (active) OkColor.gradientPrimary
                else Brush.linearGradient(listOf(Color.Transparent, Color.Transparent))
            )
            .clickable(enabled = !active, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = title,
            color = if (active) OkColor.white else OkColor.grayNatural,
            fontSize = 14.sp,
            fontWeight = if (active) FontWeight.Medium else FontWeight.Normal
        )
    }
}

/**
 * 底部操作按钮
 *
 * 带图标和文本的渐变按钮组件，用于底部操作栏
 *
 * @param modifier 修饰符，用于控制布局行为
 * @param icon 按钮图标资源ID，为0表示不显示图标
 * @param title 按钮文本
 * @param bg 按钮背景渐变画刷
 * @param enabled 按钮是否可点击
 * @param onClick 点击时的回调函数
 */
@Composable
fun BottomBtn(
    modifier: Modifier, icon: Int = 0, title: String, bg: Brush, enabled: Boolean, onClick: () -> Unit
) {
    // The callers here set a 56 dp height before this modifier chain, so fillMaxHeight fills that
    // height and no more.
    Row(
        modifier = modifier.fillMaxHeight()
            .clip(RoundedCornerShape(8.dp)).background(bg)
            .clickable(enabled = enabled, onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An icon value of 0 means no icon, and the 4 dp spacer is skipped with it so the title
        // stays centered.
        if (icon != 0) {
            Icon(
                painter = painterResource(icon), contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = OkColor.white
            )
            Spacer(modifier = Modifier.width(4.dp))
        }
        Text(text = title, color = OkColor.white)
    }
}

/**
 * 关于页面组件
 *
 * 居中显示关于页面的文本内容
 *
 */
@Composable
fun AboutPage() {
    // The about panel fills the remaining space and centers its single text both ways.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white)
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(text = stringResource(R.string.about_page_content))
    }
}

/**
 * 设置卡片（分组容器）
 */
@Composable
private fun SettingsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Every card has the same white, rounded, 20 dp padded frame, and the caller's rows are
    // stacked under the title.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white)
            .padding(20.dp)
    ) {
        Text(
            text = title,
            color = OkColor.grayDark3,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(modifier = Modifier.height(12.dp))
        // Content runs in the card's ColumnScope, so callers can use column modifiers directly.
        content()
    }
}

/**
 * 设置项行（左侧标签 + 右侧控件区域）
 */
@Composable
private fun SettingRow(
    label: String,
    showDivider: Boolean = true,
    content: @Composable RowScope.() -> Unit
) {
    Column {
        // The minimum height of 56 dp keeps rows even when the control is short, and taller
        // controls can still grow the row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = label,
                modifier = Modifier.width(150.dp),
                color = OkColor.grayDark3,
                fontSize = 15.sp
            )
            // The inner row takes all width left after the label through weight 1, and the
            // caller's content is laid out in it.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                content()
            }
        }
        if (showDivider) {
            // A 1 dp spacer with a background is used as the divider line under the row.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(OkColor.grayLight4)
            )
        }
    }
}

/**
 * 打印机类型选项行
 */
@Composable
private fun TypeOptionRow(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Clicks are accepted whether or not the row is already selected, so tapping the current type
    // sends its intent again.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(
                if (isSelected) OkColor.carrot.copy(alpha = 0.08f)
                else Color.Transparent
            )
            .border(1.dp, if (isSelected) OkColor.carrot else OkColor.grayLight4, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The radio mark is drawn by hand: an 18 dp ring, plus an 8 dp dot only when selected.
        Box(
            modifier = Modifier
                .size(18.dp)
                .clip(CircleShape)
                .border(2.dp, if (isSelected) OkColor.carrot else OkColor.grayLight3, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            if (isSelected) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(OkColor.carrot)
                )
            }
        }
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = label,
            color = if (isSelected) OkColor.carrot else OkColor.grayDark3,
            fontSize = 15.sp,
            fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
        )
    }
}

/**
 * 设置下拉框（ExposedDropdownMenuBox 封装）
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SettingDropdown(
    selected: String,
    options: List<String>,
    emptyLabel: String = "",
    onOpen: () -> Unit = {},
    onSelected: (String) -> Unit,
) {
    // The open state is local to each dropdown instance and is not kept in the view model.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded; if (expanded) onOpen() },
        modifier = Modifier.width(220.dp)
    ) {
        // The field is read-only and ignores value changes, so the value can only change through
        // onSelected, which is up to the caller.
        TextField(
            value = selected,
            onValueChange = {},
            modifier = Modifier
                .menuAnchor()
                .height(52.dp)
                .clip(RoundedCornerShape(12.dp)),
            readOnly = true,
            textStyle = TextStyle(fontSize = 15.sp, fontFamily = dinFamily),
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedTextColor = OkColor.grayDark3,
                unfocusedTextColor = OkColor.grayDark1,
                focusedContainerColor = OkColor.grayLight5,
                unfocusedContainerColor = OkColor.grayLight5,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            )
        )
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.background(OkColor.white)
        ) {
            // An empty options list shows one item holding the emptyLabel, and choosing it passes
            // the emptyLabel to onSelected. A blank option shows the emptyLabel text, but
            // onSelected still receives the blank string.
            options.ifEmpty { listOf(emptyLabel) }.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.ifBlank { emptyLabel }, fontSize = 15.sp) },
                    onClick = { onSelected(option); expanded = false }
                )
            }
        }
    }
}
