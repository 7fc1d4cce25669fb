/*
 * Defines the message types for one MVI-style screen: Intent values describe user actions and load
 * requests, State is one immutable snapshot of everything the screen shows, and SideEffect carries
 * one-off events that should not persist in State. The three sealed or data types implement the
 * matching BaseContract marker interfaces, so a generic base can route them. State.initial() gives
 * the starting snapshot, and later snapshots are expected to come from copy() on it.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.data.Description
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.FoodCategory
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.data.Table
import cn.com.garmerio.psr_bar.ui.components.SpecSelectResult

/**
 * Abstract with no members of its own, so it only groups the nested types under one name.
 */
abstract class BatchOrderContract {

    /**
     * Sealed, so a when over side effects can be exhaustive without an else branch.
     */
    sealed class SideEffect : BaseContract.SideEffect {

        /**
         * Carries the Throwable itself rather than a message, leaving the wording to the receiver.
         */
        data class ShowError(val error: Throwable) : SideEffect()
        data object OnSubmitSuccess : SideEffect()
    }

    /**
     * Parameterless actions are data objects, so each is a single shared instance and compares
     * equal to itself.
     */
    sealed class Intent : BaseContract.Intent {

        data object LoadSelectedTables : Intent()
        data object LoadFoodsWithCategory : Intent()
        data object LoadFoodDescriptions : Intent()
        data object ShowFoods : Intent()
        data object HideFoods : Intent()
        /**
         * Index-carrying intents hold only a list position, not the item, so they are meaningful
         * only against the State list current when they were created.
         */
        data class ToggleFoodCategory constructor(
            val index: Int
        ) : Intent()

        data class OnFoodClick constructor(
            val index: Int
        ) : Intent()

        data class OnFoodLongClick constructor(
            val index: Int
        ) : Intent()

        data class OnEditOrderFood
        constructor(val index: Int) : Intent()

        data class OnDeleteOrderFood
        constructor(val index: Int) : Intent()

        data class OnDeleteOrderGiftFood
        constructor(val index: Int) : Intent()

        /**
         * Unlike the index-based intents, this carries a whole Food value, so the item travels
         * with the intent.
         */
        data class OnFoodQuantityPanelConfirm
        constructor(
            val food: Food
        ) : Intent()

        data class OnFoodQuantityPanelSendGift constructor(
            val food: Food
        ) : Intent()

        data class OnOrderDescriptionPanelConfirm
        constructor(
            val simpleDescriptions: List<SimpleData>
        ) : Intent()

        data object DismissFoodQuantityPanel : Intent()
        data object DismissOrderDescriptionPanel : Intent()

        // Spec panel
        data class OnSpecPanelConfirm constructor(
            val result: SpecSelectResult,
            val overwrite: Boolean,
            val originalFood: Food,
        ) : Intent()

        /**
         * Takes the same result and original food as the confirm intent but has no overwrite flag.
         */
        data class OnSpecPanelSendGift constructor(
            val result: SpecSelectResult,
            val originalFood: Food,
        ) : Intent()

        data object DismissSpecPanel : Intent()

        data object ShowClearDialog : Intent()
        data object DismissClearOrderDialog : Intent()

        data object OnOrderDescriptionBtnClick : Intent()

        data object ClearOrder : Intent()

        data object OnSubmitBtnClick : Intent()

        data object Back : Intent()
    }

    /**
     * Only the leading fields lack defaults; the panel, dialog and spec-prefill fields default to
     * hidden, null or empty, so a new State needs just the core list and flag values.
     */
    data class State constructor(

        val isLoading: Boolean,
        val isError: Boolean,

        val isFoodsShown: Boolean,
        val isSubmitting: Boolean,

        val categories: List<FoodCategory>,
        val activeCategoryIndex: Int,

        val foods: List<Food>,
        val orderFoods: List<Food>,
        val orderGiftFoods: List<Food>,
        val orderFoodCount: Int,
        val orderPrice: Float,
        val pendingFoodIndex: Int,
        val orderDescriptions: List<SimpleData>,

        val selectedTables: List<Table>,

        val isClearDialogShown: Boolean = false,

        val isFoodQuantityPanelShown: Boolean = false,
        val foodForQuantityPanel: Food = Food.empty(),

        val isOrderDescriptionPanelShown: Boolean = false,

        val activeDescriptionIds: List<Int> = emptyList(),

        val orderSpecFoods: List<Food> = emptyList(),

        // Spec selection panel state
        val isSpecPanelShown: Boolean = false,
        val specPanelFood: Food? = null,
        val specPanelOverwrite: Boolean = false,
        val specPanelPrefillSpec: String? = null,
        val specPanelPrefillFlavors: List<String> = emptyList(),
        val specPanelPrefillQuantity: Int = 1,
        val specPanelPrefillDescriptionIds: List<Int> = emptyList(),

        // Per-food item-level descriptions
        val foodDescriptions: List<Description> = emptyList(),

        ) : BaseContract.UiState {

        companion object {

            /**
             * Starts with nothing loaded: every list is empty, the count and price are zero and
             * activeCategoryIndex is 0. pendingFoodIndex is -1, which is not a valid list index.
             * The defaulted fields leave every panel and dialog closed, specPanelFood null and
             * specPanelPrefillQuantity 1.
             */
            fun initial(): State = State(
                isLoading = false,
                isError = false,
                isFoodsShown = false,
                isSubmitting = false,
                categories = emptyList(),
                activeCategoryIndex = 0,
                foods = emptyList(),
                orderFoods = emptyList(),
                orderGiftFoods = emptyList(),
                orderFoodCount = 0,
                orderPrice = 0f,
                pendingFoodIndex = -1,
                orderDescriptions = emptyList(),
                selectedTables = emptyList(),
            )
        }
    }
}
