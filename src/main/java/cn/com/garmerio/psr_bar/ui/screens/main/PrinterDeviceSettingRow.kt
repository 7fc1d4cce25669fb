/*
 * Renders the printer device setting inside a caller's Row as a dropdown of detected USB device
 * names next to a detect-connection button. It reads only the state passed in when it is built.
 * Every user action goes to the view model as a SettingsContract intent, so a new choice shows
 * only once a new state is passed in.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.vm.main.SettingsContract
import cn.com.garmerio.psr_bar.vm.main.SettingsViewModel

internal class PrinterDeviceSettingRow(
    private val state: SettingsContract.State,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    fun RowScope.Content() {
        // ifEmpty falls back only on an empty name, so a name of spaces is shown as is, while ""
        // shows the please-select prompt.
        val selected = state.printerSetting.usbDeviceName.ifEmpty {
            stringResource(R.string.setting_please_select_printer)
        }
        SettingDropdown(
            selected = selected,
            options = state.usbDeviceList.toList(),
            emptyLabel = stringResource(R.string.setting_no_printer_detected),
            onOpen = { viewModel.setIntent(SettingsContract.Intent.PrintDetection) },
            onSelected = { viewModel.setIntent(SettingsContract.Intent.UpdateUsbDeviceName(it)) },
        )
        Spacer(Modifier.width(12.dp))
        // Each click sends PrintDisconnect and then PrintDetection, always in that order.
        BottomBtn(
            modifier = Modifier.width(132.dp).height(48.dp),
            title = stringResource(R.string.setting_detect_connection),
            onClick = {
                viewModel.setIntent(SettingsContract.Intent.PrintDisconnect)
                viewModel.setIntent(SettingsContract.Intent.PrintDetection)
            },
            icon = R.drawable.ic_edit,
            bg = OkColor.gradientPrimary,
            enabled = true,
        )
    }
}
