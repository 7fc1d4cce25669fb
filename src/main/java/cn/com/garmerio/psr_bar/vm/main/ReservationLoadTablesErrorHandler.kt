/*
 * Ignores table-load errors: handle emits nothing and posts no toast.
 */
package cn.com.garmerio.psr_bar.vm.main

internal class ReservationLoadTablesErrorHandler {
    suspend fun handle(collector: kotlinx.coroutines.flow.FlowCollector<Result<List<cn.com.garmerio.psr_bar.data.Table>>>, e: Throwable) {
    }
}
