/*
 * Tells the dine view model to hide its tables, through the HideTables intent, when the owning
 * disposable effect ends.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.runtime.DisposableEffectResult
import cn.com.garmerio.psr_bar.vm.main.DineContract
import cn.com.garmerio.psr_bar.vm.main.DineViewModel

class HideTablesOnDispose(private val viewModel: DineViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setIntent(DineContract.Intent.HideTables)
    }
}
