/*
 * Stores each successful receipt setting via LocalSettingUtils and posts a ShowError side effect
 * for each failed Result, using the Orbit syntax it wraps.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.ReceiptSetting
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class ReceiptSettingCollector(
    private val syntax: Syntax<MainContract.State, MainContract.SideEffect>,
) : FlowCollector<Result<ReceiptSetting>> {
    override suspend fun emit(value: Result<ReceiptSetting>) {
        if (value.isSuccess) {
            val setting = value.getOrThrow()
            LocalSettingUtils.setReceiptSetting(setting)
        }
        // Only one branch runs per value, since a Result is either a success or a failure.
        val e = value.exceptionOrNull()
        if (e != null) {
            syntax.postSideEffect(MainContract.SideEffect.ShowError(e))
        }
    }
}
