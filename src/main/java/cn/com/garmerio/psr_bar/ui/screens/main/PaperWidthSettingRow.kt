/*
 * Shows the paper width as a two-way switch and turns each choice into an UpdatePaperWidth intent
 * carrying 384 or 576.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import cn.com.garmerio.psr_bar.vm.main.SettingsContract
import cn.com.garmerio.psr_bar.vm.main.SettingsViewModel

internal class PaperWidthSettingRow(
    private val state: SettingsContract.State,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    fun RowScope.Content() {
        // is58mm is true only for exactly 384, so 576 or any other stored width leaves it
        // false.
        WidthSwitch(
            is58mm = state.printerSetting.paperWidth == 384,
            onSelect58mm = { viewModel.setIntent(SettingsContract.Intent.UpdatePaperWidth(384)) },
            onSelect80mm = { viewModel.setIntent(SettingsContract.Intent.UpdatePaperWidth(576)) },
        )
    }
}
