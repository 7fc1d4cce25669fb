/*
 * Keeps one NavHostController in a process-wide singleton so any code can navigate without holding
 * the controller; init must run before any other call, or the lateinit field throws.
 */
package cn.com.garmerio.psr_bar.ui.nav

import androidx.navigation.NavHostController

object MainNav {
    private lateinit var navController: NavHostController

    fun init(navController: NavHostController) {
        this.navController = navController
    }

    fun navigate(route: String) {
        navController.navigate(route)
    }

    fun back() {
        navController.popBackStack()
    }

    fun backTo(route: String) {
        navController.popBackStack(route, false)
    }

    /**
     * Pops back to the graph's start destination and keeps it; backToStartInclusive removes the
     * start destination as well.
     */
    fun backToStart() {
        navController.popBackStack(navController.graph.startDestinationId, false)
    }

    fun backToStartInclusive() {
        navController.popBackStack(navController.graph.startDestinationId, true)
    }

    fun navigateAndReplaceStartRoute(newHomeRoute: String) {
        navController.navigateAndReplaceStartRoute(newHomeRoute)
    }

    fun currentRoute(): String {
        return navController.currentDestination?.route ?: ""
    }
}
