/*
 * Offers blank row counts 0 to 5 as strings and parses the chosen string back to an Int for the
 * UpdateBlankRowCount intent.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import cn.com.garmerio.psr_bar.vm.main.SettingsContract
import cn.com.garmerio.psr_bar.vm.main.SettingsViewModel

internal class BlankRowCountSettingRow(
    private val state: SettingsContract.State,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    fun RowScope.Content() {
        // Unlike the copy count list, this one starts at 0, so choosing "0" sends
        // UpdateBlankRowCount(0).
        SettingDropdown(
            selected = state.printerSetting.blankRowCount.toString(),
            options = listOf("0", "1", "2", "3", "4", "5"),
            onSelected = { viewModel.setIntent(SettingsContract.Intent.UpdateBlankRowCount(it.toInt())) },
        )
    }
}
