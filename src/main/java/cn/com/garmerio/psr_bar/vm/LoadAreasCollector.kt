/*
 * Turns each area result into state: on success it stores the list behind a leading id-0 entry,
 * and on failure it clears loading and emits an error.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.SimpleData
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class LoadAreasCollector(
    private val syntax: Syntax<ChangingTableContract.State, ChangingTableContract.SideEffect>
) : FlowCollector<Result<List<SimpleData>>> {
    override suspend fun emit(value: Result<List<SimpleData>>) {

        if (value.isSuccess) {
            val areas = value.getOrThrow()

            val areas2 = mutableListOf<SimpleData>()
            // The fixed id-0 entry always comes first, so three fetched areas give four in state.
            areas2.add(SimpleData(0, "全部", "بارلىق"))
            areas2.addAll(areas)

            syntax.reduce {
                state.copy(isLoading = false, areas = areas2)
            }
        } else {
            // Failures arrive here as values rather than thrown exceptions, so the flow's catch
            // handler never sees them.
            val exception = value.exceptionOrNull()
            if (null != exception) {
                syntax.reduce {
                    state.copy(isLoading = false)
                }
                syntax.postSideEffect(ChangingTableContract.SideEffect.ShowError(exception))
            }
        }


    }
}
