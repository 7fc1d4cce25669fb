/*
 * Defines the MVI contract for a fast-food ordering screen. Intent values flow from the UI to
 * whatever handles them, SideEffect values are one-shot events sent back to open panels or report
 * errors, and State is the whole immutable snapshot the screen renders. The panel effects and
 * intents form round trips: ShowQuantityPanel hands out a Food that comes back through
 * OnFoodQuantityPanelConfirm or OnFoodQuantityPanelSendGift, and ShowOrderDescriptionPanel sends
 * Int ids that come back as a list of SimpleData through OnOrderDescriptionPanelConfirm.
 * Index-carrying intents hold only an Int, so the handler must resolve it against the lists in the
 * current State, which is a data class and so is changed by copying.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.FoodCategory
import cn.com.garmerio.psr_bar.data.SimpleData

/**
 * Define MVI contract for FastFood module
 */
abstract class FastFoodContract {
    /**
     * UI intent
     */
    sealed class Intent : BaseContract.Intent {

        /**
         * Handle the right-to-left layout status
         */
        data class IsRtl(val isRTL: Boolean) : Intent()

        /**
         * Check the data holder
         */
        data object CheckDataHolder : Intent()

        /**
         * Load foods with category
         */
        data object LoadFoodsWithCategory : Intent()

        /**
         * User clicked on a category
         */
        data class ToggleFoodCategory(val index: Int) : Intent()

        /**
         * Show foods
         */
        data object ShowFoods : Intent()

        /**
         * Hide foods
         */
        data object HideFoods : Intent()

        /**
         * User clicked on a food
         */
        data class OnFoodClick(val index: Int) : Intent()

        /**
         * User long-pressed a food
         */
        data class OnFoodLongClick(val index: Int) : Intent()

        /**
         * User confirmed the food quantity panel
         */
        data class OnFoodQuantityPanelConfirm(val food: Food) : Intent()

        /**
         * User sent a food as a gift from the quantity panel
         */
        data class OnFoodQuantityPanelSendGift(val food: Food) : Intent()

        /**
         * User clicked on an order food item
         */
        data class OnEditOrderFood(val index: Int) : Intent()

        /**
         * User clicked the delete button on an order food item
         */
        data class OnDeleteOrderFood(val index: Int) : Intent()

        /**
         * User clicked the delete button on an order gift food item
         */
        data class OnDeleteOrderGiftFood(val index: Int) : Intent()

        /**
         * User clicked the checkout button
         */
        data object OnCheckoutBtnClick : Intent()

        /**
         * User clicked the order description button
         */
        data object OnOrderDescriptionBtnClick : Intent()

        /**
         * User clicked a description panel Confirm button
         */
        data class OnOrderDescriptionPanelConfirm(val simpleDescriptions: List<SimpleData>) :
            Intent()

        /**
         * Clear the order
         */
        data object ClearOrder : Intent()
    }

    /**
     * Side effect
     */
    sealed class SideEffect : BaseContract.SideEffect {
        /**
         * Show error
         */
        data class ShowError(val error: Throwable) : SideEffect()

        /**
         * Show quantity panel
         */
        data class ShowQuantityPanel(val food: Food) : SideEffect()

        /**
         * Show order description panel
         */
        data class ShowOrderDescriptionPanel(val descriptionIds: List<Int>) : SideEffect()
    }

    /**
     * UI state
     */
    data class State(
        val isRtl: Boolean,
        val isLoading: Boolean,
        val isError: Boolean,
        val isFoodsShown: Boolean,
        val categories: List<FoodCategory>,
        val activeCategoryIndex: Int,
        val foods: List<Food>,
        val orderFoods: List<Food>,
        val orderGiftFoods: List<Food>,
        val orderFoodCount: Int,
        val orderPrice: Float,
        val pendingFoodIndex: Int,
        val orderDescriptions: List<SimpleData>
    ) : BaseContract.UiState {
        /**
         * Holds the factory for the starting State, so a fresh screen state can be built without
         * an existing instance to copy.
         */
        companion object {
            /**
             * Builds the state before any data exists: all lists are empty, the counters and price
             * are zero, and every flag is false. pendingFoodIndex starts at -1, which is never a
             * valid list position, so it cannot match any food. activeCategoryIndex starts at 0
             * while categories is still empty, so it refers to a real category only once
             * categories have been filled.
             */
            fun initial() = State(
                isRtl = false,
                isLoading = false,
                isError = false,
                isFoodsShown = false,
                categories = emptyList(),
                activeCategoryIndex = 0,
                foods = emptyList(),
                orderFoods = emptyList(),
                orderGiftFoods = emptyList(),
                orderFoodCount = 0,
                orderPrice = 0F,
                pendingFoodIndex = -1,
                orderDescriptions = emptyList()
            )
        }
    }
}
