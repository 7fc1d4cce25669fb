/*
 * As a DisposableEffect result, it sends HideFoods to the view model when the effect leaves
 * composition or its keys change.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.runtime.DisposableEffectResult

import cn.com.garmerio.psr_bar.vm.main.FastFoodContract
import cn.com.garmerio.psr_bar.vm.main.FastFoodViewModel

class FastFoodPageOnDispose(internal val viewModel: FastFoodViewModel) : DisposableEffectResult {

    override fun dispose() {
        viewModel.setIntent(FastFoodContract.Intent.HideFoods)
    }
}
