/*
 * Builds the app's navigation host, which starts at the given destination's route and maps five
 * routes to their screens.
 */
package cn.com.garmerio.psr_bar.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import cn.com.garmerio.psr_bar.ui.screens.BatchOrderScreen
import cn.com.garmerio.psr_bar.ui.screens.CheckoutScreen
import cn.com.garmerio.psr_bar.ui.screens.LoginScreen
import cn.com.garmerio.psr_bar.ui.screens.MainScreen
import cn.com.garmerio.psr_bar.ui.screens.OrderFoodScreen

@Composable
fun NavHostApp(dest: MainDestination) {
    val navController = rememberNavController()
    // Runs on every recomposition; rememberNavController returns the same controller each time, so
    // MainNav keeps pointing at the live one.
    MainNav.init(navController)
    NavHost(navController, dest.route) {
        composable(MainDestination.Login.route) { LoginScreen() }
        composable(MainDestination.Main.route) { MainScreen() }
        composable(MainDestination.Checkout.route) { CheckoutScreen() }
        composable(MainDestination.OrderFood.route) { OrderFoodScreen() }
        composable(MainDestination.BatchOrder.route) { BatchOrderScreen() }
    }
}
