/*
 * Turns each table-load Result into screen state. On success it remembers the current DataHolder
 * table id, stores the full list on the model, shows it, clears the loading flag and then
 * reapplies filters. On failure it only clears loading and posts an error.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Table
import cn.com.garmerio.psr_bar.utils.DataHolder
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 加载桌台收集器
 */
internal class LoadTablesCollector(
    private val model: ChangingTableViewModel,
    private val syntax: Syntax<ChangingTableContract.State, ChangingTableContract.SideEffect>
) : FlowCollector<Result<List<Table>>> {

    /**
     * 发出加载结果
     */
    override suspend fun emit(value: Result<List<Table>>) {
        value.onSuccess { tables ->
            model.originalTableId = DataHolder.table?.id
            model.allTables = tables
            syntax.reduce {
                state.copy(
                    tables = tables,
                    isLoading = false
                )
            }
            // 应用筛选
            model.applyFilters()
        }

        value.onFailure { ex ->
            syntax.reduce {
                state.copy(
                    isLoading = false
                )
            }
            syntax.postSideEffect(ChangingTableContract.SideEffect.ShowError(ex))
        }
    }
}
