/*
 * Confirms clearing the order: the confirm dialog is hidden first, then a SendFastFoodIntent side
 * effect carries OnClearOrderConfirm.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.ui.intents.FastFoodIntent
import org.orbitmvi.orbit.syntax.Syntax

internal suspend inline fun Syntax<MainContract.State, MainContract.SideEffect>.sendClearOrder() {
    reduce {
        state.copy(
            displayConfirmClearDialog = false,
        )
    }
    postSideEffect(MainContract.SideEffect.SendFastFoodIntent(FastFoodIntent.OnClearOrderConfirm))
}
