/*
 * Replaces the gift whose id matches within the list and also makes it the selection, both in one
 * reduce so the list and the detail stay in step.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.CustomerGift
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<State, SideEffect>.refreshSelected(updated: CustomerGift) {
    val newList = state.customerGifts.map { if (it.id == updated.id) updated else it }
    reduce { state.copy(customerGifts = newList, selectedGift = updated) }
}
