/*
 * Stores one table's batch-checkout total in state. Adding the pair to the map replaces any
 * earlier amount for that table id, so the map never holds two entries for one table.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.vm.main.DineContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.DineContract.State

import org.orbitmvi.orbit.syntax.Syntax

class BatchCheckoutAmountAdder(private val tableId: Int, private val sum: Double) {
    suspend operator fun invoke(syntax: Syntax<State, SideEffect>) {
        syntax.reduce {
            state.copy(
                batchCheckoutAmounts = state.batchCheckoutAmounts + (tableId to sum)
            )
        }
    }
}
