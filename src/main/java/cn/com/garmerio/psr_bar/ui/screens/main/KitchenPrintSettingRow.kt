/*
 * Shows whether a whole-order return is sent to the kitchen printer as a switch, with its hint
 * beside it, and turns each flip into a ToggleReturnOrderKitchenPrint intent. The switch is off
 * and disabled until the merchant setting has loaded, and disabled while a save is running.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.vm.main.SettingsContract
import cn.com.garmerio.psr_bar.vm.main.SettingsViewModel

internal class KitchenPrintSettingRow(
    private val state: SettingsContract.State,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    fun RowScope.Content() {
        val merchantSetting = state.merchantSetting
        Switch(
            checked = merchantSetting?.enable_return_order_kitchen_print ?: false,
            onCheckedChange = {
                viewModel.setIntent(SettingsContract.Intent.ToggleReturnOrderKitchenPrint(it))
            },
            enabled = merchantSetting != null && !state.isUpdatingKitchenPrint,
            colors = SwitchDefaults.colors(
                checkedThumbColor = OkColor.white,
                checkedTrackColor = OkColor.carrot,
            ),
        )
        Spacer(Modifier.width(12.dp))
        Text(
            text = stringResource(R.string.return_order_kitchen_print_hint),
            color = OkColor.grayNatural,
            fontSize = 13.sp,
        )
    }
}
