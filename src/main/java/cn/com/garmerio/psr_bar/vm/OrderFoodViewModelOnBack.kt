/*
 * Handles the back action by calling MainNav.back, switched onto Dispatchers.Main, and waits until
 * navigation returns.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.ui.nav.MainNav
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.syntax.Syntax

class OrderFoodViewModelOnBack{
    suspend fun invoke(syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>){
        withContext(Dispatchers.Main){
            MainNav.back()
        }
    }
}
