/*
 * Sets isLoading, then reads the local printer setting. On success it stores the setting. If the
 * read throws, it clears isLoading and posts ShowError.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.loadSettingsAction() {
    reduce {
        state.copy(isLoading = true)
    }

    try {
        val setting = LocalSettingUtils.getLocalPrinterSetting()
        reduce {
            state.copy(isLoading = false, printerSetting = setting)
        }
    } catch (e: Exception) {
        // isLoading is cleared before the error is posted, so a failure never leaves it set.
        reduce {
            state.copy(isLoading = false)
        }
        postSideEffect(SettingsContract.SideEffect.ShowError(e))
    }
}
