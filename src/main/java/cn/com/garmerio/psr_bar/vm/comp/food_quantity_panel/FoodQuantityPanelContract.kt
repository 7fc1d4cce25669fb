/*
 * Defines the messages for a food quantity panel. User actions arrive as Intent values, the panel
 * shows a State holding a food, a weight kept as text and a list of descriptions, and one-off
 * outcomes such as dismissing, gifting, confirming or reporting an error leave as SideEffect
 * values.
 */
package cn.com.garmerio.psr_bar.vm.comp.food_quantity_panel

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.data.Description
import cn.com.garmerio.psr_bar.data.Food

abstract class FoodQuantityPanelContract {
    sealed class Intent: BaseContract.Intent {

        data class LoadFood(val food: Food) : Intent()

        data object LoadFoodDescriptions : Intent()

        data object OnDismiss : Intent()

        data object OnQuantityPlus : Intent()
        data object OnQuantityMinus : Intent()

        data class OnDescriptionClick(val index: Int) : Intent()

        /**
         * The digit comes as a String, the same type as foodWeight in State.
         */
        data class OnNumberClick(val number: String) : Intent()
        data object OnDotClick : Intent()
        data object OnBackspaceClick : Intent()

        data object OnSendGift : Intent()

        data object OnConfirm : Intent()
    }

    data class State(
        val food: Food,
        val foodWeight: String,
        val descriptions: List<Description>
    ) : BaseContract.UiState {
        companion object {
            /**
             * Starting state, used before any food is loaded: an empty food, a blank weight and no
             * descriptions.
             */
            fun initial(): State {
                return State(
                    Food.empty(),
                    "",
                    emptyList()
                )
            }
        }
    }

    sealed class SideEffect : BaseContract.SideEffect {
        data object OnDismiss : SideEffect()
        /**
         * Gift and confirm outcomes carry the food with them; dismissing carries nothing.
         */
        data class OnSendGift(val food: Food) : SideEffect()
        data class OnConfirm(val food: Food) : SideEffect()
        data class ShowError(val error: Throwable) : SideEffect()
    }
}
