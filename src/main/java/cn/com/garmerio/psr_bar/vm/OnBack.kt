/*
 * Navigates back, switching to the main dispatcher for the navigation call and suspending until it
 * returns.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.ui.nav.MainNav
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>.onBack() {
    withContext(Dispatchers.Main) {
        MainNav.back()
    }
}
