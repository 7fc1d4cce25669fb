/*
 * Builds the dispose callback for a food-screen effect.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import cn.com.garmerio.psr_bar.vm.OrderFoodContract
import cn.com.garmerio.psr_bar.vm.OrderFoodViewModel

// Hides the food list when the effect leaves the composition
internal fun DisposableEffectScope.OrderFoodDisposable(viewModel: OrderFoodViewModel): DisposableEffectResult {
    // The lambda runs when the effect is disposed, including when its keys change and it restarts.
    return onDispose {
        viewModel.setIntent(OrderFoodContract.Intent.HideFoods)
    }
}
