/*
 * Opens the description panel with the ids of the current order descriptions preselected; the !!
 * requires every such description to have a non-null id.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>.onOrderDescriptionBtnClick() {
    val newOrderDescriptions = mutableListOf<Int>()
    state.orderDescriptions.forEach {
        newOrderDescriptions.add(it.id!!)
    }

    reduce {
        state.copy(isOrderDescriptionPanelShown = true, activeDescriptionIds = newOrderDescriptions)
    }
}
