/*
 * Sends the HideFoods intent to the batch order view model when the effect that returned this
 * object is disposed.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import cn.com.garmerio.psr_bar.vm.BatchOrderContract
import cn.com.garmerio.psr_bar.vm.BatchOrderViewModel

class HideFoodsOnDispose(private val viewModel: BatchOrderViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setIntent(BatchOrderContract.Intent.HideFoods)
    }
}
