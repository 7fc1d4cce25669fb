/*
 * Offers copy counts 1 to 5 as strings and parses the chosen string back to an Int for the
 * UpdateCopyCount intent.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import cn.com.garmerio.psr_bar.vm.main.SettingsContract
import cn.com.garmerio.psr_bar.vm.main.SettingsViewModel

internal class CopyCountSettingRow(
    private val state: SettingsContract.State,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    fun RowScope.Content() {
        // The current count is shown via toString even when it is not among the options, for
        // example 0.
        SettingDropdown(
            selected = state.printerSetting.copyCount.toString(),
            options = listOf("1", "2", "3", "4", "5"),
            onSelected = { viewModel.setIntent(SettingsContract.Intent.UpdateCopyCount(it.toInt())) },
        )
    }
}
