/*
 * Tracks the statistics screen's selected tab and button, routing each intent to a reducer that
 * copies the state with only that index replaced.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.base.BaseViewModel
import kotlinx.coroutines.Job

class StatisticViewModel : BaseViewModel<StatisticContract.State, StatisticContract.Intent, StatisticContract.SideEffect>() {

    override fun initialState() = StatisticContract.State.initial()

    /**
     * With no else branch, this when must cover every intent type, so each new intent needs a
     * branch here.
     */
    override fun handleIntents(intent: StatisticContract.Intent): Job = when (intent) {
        is StatisticContract.Intent.ToggleTab -> toggleTab(intent.index)
        is StatisticContract.Intent.ToggleButtons -> toggleButtons(intent.index)
    }

    private fun toggleTab(index: Int) = intent {
        reduce { state.copy(activeTabIndex = index) }
    }

    /**
     * The index is stored unchecked, and changing activeTabIndex leaves activeButtonsIndex as it was.
     */
    private fun toggleButtons(index: Int) = intent {
        reduce { state.copy(activeButtonsIndex = index) }
    }
}
