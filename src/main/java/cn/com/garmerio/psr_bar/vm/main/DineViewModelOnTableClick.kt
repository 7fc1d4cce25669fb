/*
 * Sends the main navigator to the order-food destination's route every time it is invoked.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav

internal class DineViewModelOnTableClick() {
    operator fun invoke() {
        MainNav.navigate(MainDestination.OrderFood.route)
    }
}
