/*
 * Opens the exemptions panel by setting its flag in checkout state.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.showExemptionsPanel() {
    reduce {
        state.copy(isExemptionsPanelShown = true)
    }
}
