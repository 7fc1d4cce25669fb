/*
 * Passes the tables chosen for batch opening through DataHolder to the batch order route, then
 * navigates there.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.DataHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.syntax.Syntax

// 确认批量开台
class ConfirmBatchTables {
    suspend fun invoke(syntax: Syntax<DineContract.State, DineContract.SideEffect>) {
        if (syntax.state.selectedBatchTables.isEmpty()) return

        // Stored before navigating, so the list is already set when the route opens.
        DataHolder.batchTables = syntax.state.selectedBatchTables

        // Navigation runs on the main dispatcher.
        withContext(Dispatchers.Main) {
            MainNav.navigate(MainDestination.BatchOrder.route)
        }
    }
}
