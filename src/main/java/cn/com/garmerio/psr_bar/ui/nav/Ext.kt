/*
 * Pops through the current start destination, makes newHomeRoute the start, then navigates to it.
 */
package cn.com.garmerio.psr_bar.ui.nav

import androidx.navigation.NavHostController

fun NavHostController.navigateAndReplaceStartRoute(newHomeRoute: String) {
    this.popBackStack(this.graph.startDestinationId, true)
    this.graph.setStartDestination(newHomeRoute)
    this.navigate(newHomeRoute)
}
