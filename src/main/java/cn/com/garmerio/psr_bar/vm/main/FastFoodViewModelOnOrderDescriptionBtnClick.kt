/*
 * Passes the ids of the current order descriptions to the view in a ShowOrderDescriptionPanel side
 * effect; any description without an id makes !! throw.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<FastFoodContract.State, FastFoodContract.SideEffect>.onOrderDescriptionBtnClick() {
    val ids = state.orderDescriptions.map {
        it.id!!
    }
    postSideEffect(FastFoodContract.SideEffect.ShowOrderDescriptionPanel(ids))
}
