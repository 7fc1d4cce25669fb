/*
 * Reacts to each emitted Int by asking the view model to reload table status.
 */
package cn.com.garmerio.psr_bar.vm.main

import kotlinx.coroutines.flow.FlowCollector

// 桌台状态变更收集器
class TablesStatusCollector<T>(private val viewModel: DineViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.loadTablesStatus()
    }
}
