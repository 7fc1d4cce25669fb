/*
 * Writes the blank row count, as given, to both state and local storage, so both keep the same
 * printer setting.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.utils.LocalSettingUtils

import org.orbitmvi.orbit.syntax.Syntax

    suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.updateBlankRowCountAction(
        count: Int
    ) {
        val updated = state.printerSetting.copy(blankRowCount = count)
        reduce { state.copy(printerSetting = updated) }
        LocalSettingUtils.setLocalPrinterSetting(updated)
    }
