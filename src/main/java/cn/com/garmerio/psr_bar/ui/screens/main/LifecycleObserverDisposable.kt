/*
 * Removes the given observer from its lifecycle on dispose, so an observer added by an effect
 * stops receiving events once that effect ends.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class LifecycleObserverDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
