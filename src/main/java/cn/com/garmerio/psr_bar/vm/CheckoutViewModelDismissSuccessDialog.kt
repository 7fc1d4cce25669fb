/*
 * Ends checkout after success by queuing the current table for update, clearing the held order and
 * navigating back to start.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.DataHolder

internal fun dismissSuccessDialogNavigation() {
    // With no table or no table id, tableIDsForUpdate keeps its previous value.
    DataHolder.table?.id?.let { tableId ->
        DataHolder.tableIDsForUpdate = listOf(tableId)
    }
    DataHolder.checkoutOrder = null
    MainNav.backToStart()
}
