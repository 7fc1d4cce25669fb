/*
 * Starts a save of the return-order kitchen-print flag and shows the new value at once. The
 * collector then confirms the result or reverts it.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.network.repo.SettingRepo

import kotlinx.coroutines.flow.catch

import org.orbitmvi.orbit.syntax.Syntax

    suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.toggleReturnOrderKitchenPrintAction(
        enabled: Boolean
    ) {
        // Returns early if merchant settings are not loaded, or if an earlier save is still
        // running, so saves never overlap.
        val current = state.merchantSetting ?: return
        if (state.isUpdatingKitchenPrint) return

        // Apply the new value right away; it is reverted if saving fails
        reduce { state.copy(merchantSetting = current.copy(enable_return_order_kitchen_print = enabled), isUpdatingKitchenPrint = true) }
        // Errors thrown by the flow go to the catch handler with the old setting, not to the
        // collector.
        SettingRepo.updateReturnOrderKitchenPrint(enabled)
            .catch { reportReturnOrderKitchenPrintFailure(current) }
            .collect(ToggleReturnOrderKitchenPrintCollector(this, enabled, current))
    }
