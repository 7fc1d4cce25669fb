/*
 * Fixed set of navigation route strings. @Keep stops code shrinking from removing or renaming
 * these singletons and their routes.
 */
package cn.com.garmerio.psr_bar.ui.nav

import androidx.annotation.Keep

@Keep
sealed class MainDestination(val route: String) {
    data object Login: MainDestination("login")
    data object Main: MainDestination("main")
    data object Checkout: MainDestination("checkout")
    data object OrderFood: MainDestination("orderFood")
    data object BatchOrder : MainDestination("batchOrder")
}
