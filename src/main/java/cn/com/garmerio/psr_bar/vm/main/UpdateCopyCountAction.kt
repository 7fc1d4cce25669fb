/*
 * Sets the printer copy count in screen state, then saves that same updated printer setting
 * locally so both hold one value.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.utils.LocalSettingUtils

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun updateCopyCountAction(
    syntax: Syntax<SettingsContract.State, SettingsContract.SideEffect>,
    count: Int,
) {
    val updated = syntax.state.printerSetting.copy(copyCount = count)
    syntax.reduce { state.copy(printerSetting = updated) }
    LocalSettingUtils.setLocalPrinterSetting(updated)
}
