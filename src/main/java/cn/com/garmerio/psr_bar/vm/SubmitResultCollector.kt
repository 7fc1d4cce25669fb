/*
 * Handles the result of submitting the order. It always clears the submitting flag, both on the
 * view model and in state. On success it records the ids of the selected tables for update, clears
 * the batch table data, posts OnSubmitSuccess and goes back to the dine page. On failure it posts ShowError with the
 * throwable. Each emitted value must be a Result, or the cast throws.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.DataHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 提交结果收集器
 * 负责处理提交订单的结果
 *
 * @property viewModel 批量餐饮视图模型
 * @property syntax Orbit DSL的语法上下文
 * @param T 结果值的类型
 */
class SubmitResultCollector<T>(
    private val viewModel: BatchOrderViewModel,
    private val syntax: Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>
) : FlowCollector<T> {

    /**
     * 收集结果流的值
     *
     * @param value 结果值
     */
    override suspend fun emit(value: T) {
        // Cleared before the result is inspected, so the view model flag resets on both success
        // and failure.
        viewModel.isSubmitting = false
        
        (value as Result<*>).onSuccess {
            // 取消提交
            syntax.reduce {
                state.copy(
                    isSubmitting = false
                )
            }
            
            val allOrders = (it as List<*>)
            // 下单桌台（忽略没有 id 的桌台）
            val tableList = syntax.state.selectedTables.asIterable()
                .mapNotNull { table -> table.id }
            // Tables with a null id are dropped, so selected ids 3, null and 7 give [3, 7]. The
            // ids are stored before the batch tables are cleared.
            DataHolder.tableIDsForUpdate = tableList
            // 清空批量餐饮数据
            DataHolder.clearBatchTables()
            // 提交成功
            syntax.postSideEffect(BatchOrderContract.SideEffect.OnSubmitSuccess)
            // 切换到主线程
            withContext(Dispatchers.Main) {
                MainNav.back()
            }
        }.onFailure {
            syntax.reduce {
                state.copy(
                    isSubmitting = false
                )
            }
            // The failure's throwable is passed on unchanged for the view to show.
            syntax.postSideEffect(BatchOrderContract.SideEffect.ShowError(it))
        }
    }
}
