/*
 * Declares the state, intents and side effects for an order description panel. Intents carry
 * clicks and load requests in, State holds the loaded descriptions and the active ids, and side
 * effects carry confirmation, dismissal or errors out.
 */
package cn.com.garmerio.psr_bar.vm.comp.order_description_panel

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.data.Description
import cn.com.garmerio.psr_bar.data.SimpleData

abstract class OrderDescriptionPanelContract {

    data class State(
        val activeDescriptionIds: List<Int>,
        val descriptions: List<Description>
    ) : BaseContract.UiState {
        companion object {
            /**
             * Both lists start empty.
             */
            fun initial() = State(
                activeDescriptionIds = listOf(),
                descriptions = listOf()
            )
        }
    }

    sealed class Intent : BaseContract.Intent {
        data object OnConfirm : Intent()
        data object OnDismiss : Intent()
        /**
         * Carries a list position, whereas activeDescriptionIds holds ids.
         */
        data class OnDescriptionClick(val index: Int) : Intent()

        data object LoadOrderDescriptions : Intent()
        data class LoadActiveDescriptionIds(val ids: List<Int>) : Intent()

    }

    sealed class SideEffect : BaseContract.SideEffect {
        /**
         * Confirmation carries SimpleData values, not the Description objects kept in State.
         */
        data class OnConfirm(val descriptions: List<SimpleData>) : SideEffect()
        data object OnDismiss : SideEffect()
        data class ShowError(val error: Throwable) : SideEffect()
    }

}
