/*
 * Receives the batch-checkout Result, where success carries the created transaction ids. On
 * success it leaves batch mode, refreshes tables and statuses, shows a toast with the count and
 * prints receipts; on failure it clears the busy flags and shows the error.
 */
package cn.com.garmerio.psr_bar.vm.main

import android.widget.Toast
import cn.com.garmerio.psr_bar.utils.DataHolder
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class BatchCheckoutCollector(
    private val syntax: Syntax<DineContract.State, DineContract.SideEffect>,
    private val tableIds: List<Int>,
    private val model: DineViewModel,
) : FlowCollector<Result<List<Int>>> {
    override suspend fun emit(value: Result<List<Int>>) {
                value.onSuccess { tranIds ->
                    syntax.reduce {
                        // Resets every batch field together, so a later batch starts with no
                        // selected tables or amounts.
                        state.copy(
                            isLoading = false,
                            isBatchCheckoutMode = false,
                            selectedBatchCheckoutTables = emptyList(),
                            batchCheckoutAmounts = emptyMap(),
                            isBatchCheckingOut = false,
                        )
                    }
                    // 标记需刷新台位状态
                    DataHolder.tableIDsForUpdate = tableIds
                    model.loadTables()
                    model.loadTablesStatus()
                    // The count comes from tranIds.size, so two returned ids show 共2单; it need not
                    // equal tableIds.size.
                    syntax.postSideEffect(
                        DineContract.SideEffect.ShowToast("批量结账成功，共${tranIds.size}单", Toast.LENGTH_LONG),
                    )
                    // 打印小票
                    model.printBatchReceipts(tranIds)
                }.onFailure { e ->
                    syntax.reduce { state.copy(isLoading = false, isBatchCheckingOut = false) }
                    syntax.postSideEffect(DineContract.SideEffect.ShowError(e))
                }
    }
}
