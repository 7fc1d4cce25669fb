/*
 * Queues the returned order's table id for update in DataHolder, then calls MainNav.backToStart.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.DataHolder
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.onReturnOrderNavigate(order: Order.WithDetails) {
    DataHolder.tableIDsForUpdate = listOf(order.order.table_id!!)
    MainNav.backToStart()
}
