/*
 * The base of every screen's view model: an androidx ViewModel that is an Orbit container host of
 * its contract's State and SideEffect. The screens send their contract's Intents through setIntent,
 * which hands each to the view model's handleIntents.
 */
package cn.com.garmerio.psr_bar.base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Job
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

abstract class BaseViewModel<S : BaseContract.UiState, I : BaseContract.Intent, E : BaseContract.SideEffect> :
    ViewModel(), ContainerHost<S, E> {

    override val container: Container<S, E> by lazy { container(initialState()) }

    abstract fun initialState(): S

    abstract fun handleIntents(intent: I): Job

    fun setIntent(intent: I) {
        handleIntents(intent)
    }
}
