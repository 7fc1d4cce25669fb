/*
 * Navigates to the main destination's route through MainNav and replaces the start route.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav

internal object NavigateToMain {

    operator fun invoke() {
        MainNav.navigateAndReplaceStartRoute(MainDestination.Main.route)
    }
}
