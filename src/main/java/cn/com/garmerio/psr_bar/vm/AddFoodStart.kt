/*
 * Starts an add-food request by reducing the Orbit state to isLoading = true, which
 * AddFoodShowError and AddFoodCollector later set back to false.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class AddFoodStart(private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>) {
        suspend fun invoke(collector: FlowCollector<Result<Int>>){
            syntax.reduce {
                state.copy(
                    isLoading = true
                )
            }
        }
}
