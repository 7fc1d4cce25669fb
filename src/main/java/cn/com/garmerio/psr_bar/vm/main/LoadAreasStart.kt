/*
 * Marks area loading as started by setting isLoading in the Orbit state held since
 * construction.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.SimpleData
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

// 加载餐桌区域开始
class LoadAreasStart(private val syntax: Syntax<DineContract.State, DineContract.SideEffect>) {
    /**
     * Nothing is emitted to the collector; only the state changes.
     */
    suspend fun invoke(collector: FlowCollector<Result<List<SimpleData>>>) {
        syntax.reduce {
            state.copy(
                isLoading = true,
            )
        }
    }
}
