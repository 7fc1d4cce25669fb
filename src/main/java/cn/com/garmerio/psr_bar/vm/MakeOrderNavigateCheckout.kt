/*
 * Navigates to the checkout destination by passing its route to MainNav, on whatever dispatcher
 * the caller is using.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import kotlinx.coroutines.CoroutineScope

internal class MakeOrderNavigateCheckout {
    suspend operator fun invoke(scope: CoroutineScope) {
        MainNav.navigate(MainDestination.Checkout.route)
    }
}
