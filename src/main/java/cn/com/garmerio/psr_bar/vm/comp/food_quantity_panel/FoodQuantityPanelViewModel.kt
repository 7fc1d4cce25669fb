/*
 * Drives a numeric keypad panel for setting how much of a food item to order, either as a weight
 * for foods where is_particlable is true or as a whole portion count otherwise. Each intent reads
 * the current state and replaces it through reduce, keeping the Food copy and, for weighed foods,
 * the typed text in foodWeight in step. Description tags are fetched once and then pre-selected
 * from the food's existing descriptions. Confirm and send-gift hand the food, with its active tags
 * attached, to the host as side effects and then clear the tag selection, as dismiss also does.
 */
package cn.com.garmerio.psr_bar.vm.comp.food_quantity_panel

import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.network.repo.DescriptionRepo
import cn.com.garmerio.psr_bar.utils.to2Decimal
import kotlinx.coroutines.flow.catch

class FoodQuantityPanelViewModel :
    BaseViewModel<FoodQuantityPanelContract.State, FoodQuantityPanelContract.Intent, FoodQuantityPanelContract.SideEffect>() {
    override fun initialState(): FoodQuantityPanelContract.State {
        return FoodQuantityPanelContract.State.initial()
    }

    /**
     * Routes every contract intent to one handler; the when must cover each Intent subtype because
     * its value is the function's result.
     */
    override fun handleIntents(intent: FoodQuantityPanelContract.Intent) = when (intent) {
        is FoodQuantityPanelContract.Intent.OnConfirm -> onConfirm()
        is FoodQuantityPanelContract.Intent.OnDismiss -> onDismiss()
        is FoodQuantityPanelContract.Intent.LoadFoodDescriptions -> loadFoodDescriptions()
        is FoodQuantityPanelContract.Intent.LoadFood -> loadFood(intent.food)
        is FoodQuantityPanelContract.Intent.OnQuantityPlus -> onPlus()
        is FoodQuantityPanelContract.Intent.OnQuantityMinus -> onMinus()
        is FoodQuantityPanelContract.Intent.OnBackspaceClick -> onBackspaceClick()
        is FoodQuantityPanelContract.Intent.OnDotClick -> onDotClick()
        is FoodQuantityPanelContract.Intent.OnNumberClick -> onNumberClick(intent.number)
        is FoodQuantityPanelContract.Intent.OnDescriptionClick -> onDescriptionClick(intent.index)
        is FoodQuantityPanelContract.Intent.OnSendGift -> onSendGift()
    }

    /**
     * Flips one tag's active flag on a copied list; index must lie within descriptions or the list
     * access throws.
     */
    private fun onDescriptionClick(index: Int) = intent {
        val descriptions = state.descriptions.toMutableList()
        descriptions[index] = descriptions[index].copy(
            is_active = !descriptions[index].is_active
        )
        reduce {
            state.copy(
                descriptions = descriptions
            )
        }
    }

    private fun onSendGift() = intent {
        val food = state.food
        // 如果食物是按克计算的话，实际重量是0时不处理
        // 如果食物是按份计算的话，数量是0时不处理
        if (food.is_particlable) {
            // Only the exact text "0" counts as no weight here; a portion food is checked by its
            // integer quantity instead.
            if (state.foodWeight == "0") {
                return@intent
            }
        } else {
            if (food.quantity == 0) {
                return@intent
            }
        }

        // Only active tags are sent, reduced to their id and both names.
        val descriptions = state.descriptions.filter { it.is_active }.map {
            SimpleData(
                id = it.id,
                name_zh = it.name_zh,
                name_ug = it.name_ug
            )
        }

        // Assigned onto the Food object held in state, so the side effect carries the chosen tags.
        food.descriptions = descriptions.toMutableList()

        // 回调赠送食物功能
        postSideEffect(FoodQuantityPanelContract.SideEffect.OnSendGift(food))

        // 重置状态
        resetDescriptions()
    }

    /**
     * For weighed foods the typed text is the source of truth and weight is parsed from it; while
     * the text is "0", the key replaces it instead of appending.
     */
    private fun onNumberClick(number: String) = intent {
        if (state.food.is_particlable) {
            if (state.foodWeight == "0") {
                reduce {
                    state.copy(
                        food = state.food.copy(
                            weight = number.toFloat()
                        ),
                        foodWeight = number
                    )
                }
            } else {
                // Example: "1.2" plus "5" gives "1.25", dot at index 1, length 4, so 4 − 1 = 3
                // passes; a further "5" gives "1.255" and 5 − 1 = 4 is rejected.
                var newWeight = state.foodWeight + number
                var weight: Float = newWeight.toFloat()
                // Values over 999.99 are dropped with state left as it was.
                if (weight > 999.99f) return@intent

                // 只允许输入两位小数点
                val dotIndex = newWeight.indexOf(".")
                if (dotIndex > -1) {
                    if ((newWeight.length - dotIndex) > 3) return@intent
                }

                reduce {
                    state.copy(
                        food = state.food.copy(
                            weight = weight
                        ), foodWeight = newWeight
                    )
                }
            }
        } else {
            // A quantity of 0 is replaced by the key, so leading zeros never build up.
            if (state.food.quantity == 0) {
                reduce {
                    state.copy(
                        food = state.food.copy(
                            quantity = number.toInt()
                        )
                    )
                }
            } else {
                // Digits are appended as text: 99 plus "9" gives 999 and is kept, while 999 plus
                // "1" gives 9991 and is rejected.
                val quantity = state.food.quantity.toString() + number
                var newQuantity = quantity.toInt()
                if (newQuantity > 999) return@intent
                reduce {
                    state.copy(
                        food = state.food.copy(
                            quantity = newQuantity
                        )
                    )
                }
            }
        }
    }

    /**
     * Appends a dot at most once, e.g. "12" becomes "12."; portion foods ignore the key.
     */
    private fun onDotClick() = intent {
        if (state.food.is_particlable) {
            if (!state.foodWeight.contains(".")) {
                reduce {
                    state.copy(
                        food = state.food.copy(
                            weight = state.foodWeight.toFloat()
                        ), foodWeight = state.foodWeight + "."
                    )
                }
            }
        }
    }

    private fun onBackspaceClick() = intent {
        if (state.food.is_particlable) {
            // Drops the last character, e.g. "1.25" becomes "1.2" and "1." becomes "1"; a single
            // character falls back to "0" and weight 0.
            if (state.foodWeight.length > 1) {
                val newFoodWeight = state.foodWeight.substring(0, state.foodWeight.length - 1)
                reduce {
                    state.copy(
                        food = state.food.copy(
                            weight = newFoodWeight.toFloat()
                        ),
                        foodWeight = newFoodWeight
                    )
                }
            } else {
                reduce {
                    state.copy(
                        food = state.food.copy(
                            weight = 0f
                        ),
                        foodWeight = "0"
                    )
                }
            }
        } else {
            // Works on the decimal text of the count, so 12 becomes 1 and a single digit like 7
            // becomes 0.
            val quantity = state.food.quantity.toString()
            if (quantity.length > 1) {
                reduce {
                    state.copy(
                        food = state.food.copy(
                            quantity = quantity.substring(0, quantity.length - 1).toInt()
                        )
                    )
                }
            } else {
                reduce {
                    state.copy(
                        food = state.food.copy(
                            quantity = 0
                        )
                    )
                }
            }
        }
    }

    private fun onPlus() = intent {
        // 根据食物计算方式，增加相应的重量或份数
        var food: Food;
        if (state.food.is_particlable) {
            // 按0.1的量增加食物重量，增加至99.99为止
            var newWeight = state.food.weight + 0.1f
            if (newWeight > 99.99f) {
                newWeight = 99.99f
            }
            food = state.food.copy(weight = newWeight)
        } else {
            // 每次加1，直到999为止
            var newQuantity = state.food.quantity + 1
            if (newQuantity > 999) {
                newQuantity = 999
            }
            food = state.food.copy(quantity = newQuantity)
        }

        // foodWeight is rebuilt from the numeric weight via to2Decimal in both branches, so the
        // shown text follows the stepped value.
        reduce {
            state.copy(
                food = food,
                foodWeight = food.weight.to2Decimal()
            )
        }
    }

    private fun onMinus() = intent {
        // 根据食物计算方式，减少相应的重量或份数
        var food: Food;
        if (state.food.is_particlable) {
            // 重量为0时不执行任何操作
            if (state.foodWeight == "0") return@intent;
            // 按0.1的量减少食物重量，直到0
            var newWeight = state.food.weight - 0.1f
            // Clamps at zero, e.g. 0.05 − 0.1 becomes 0.
            if (newWeight < 0f) newWeight = 0f;
            food = state.food.copy(weight = newWeight)
        } else {
            // 数量为0时不执行任何操作
            if (state.food.quantity == 0) return@intent;
            // 每次减1，直到0
            var newQuantity = state.food.quantity - 1
            if (newQuantity < 0) newQuantity = 0;
            food = state.food.copy(quantity = newQuantity)
        }

        reduce {
            state.copy(
                food = food,
                foodWeight = food.weight.to2Decimal()
            )
        }
    }

    /**
     * A zero weight is shown as "0" so the next number key replaces it; any other weight uses
     * Float.toString, e.g. 1.5 gives "1.5".
     */
    private fun loadFood(food: Food) = intent {
        var foodWeight: String = "0";
        if (food.weight != 0f) {
            foodWeight = food.weight.toString();
        }
        reduce {
            state.copy(
                food = food,
                foodWeight = foodWeight
            )
        }
    }

    private fun loadFoodDescriptions() = intent {
        // Errors thrown by the flow and failed Results both surface as ShowError, leaving
        // descriptions unchanged.
        DescriptionRepo.getFoodDescriptions()
            .catch {
                postSideEffect(
                    FoodQuantityPanelContract.SideEffect.ShowError(it)
                )
            }
            .collect {
                it.onSuccess {
                    reduce {
                        state.copy(
                            descriptions = it
                        )
                    }

                    // Runs after the new list is stored, so tags the food already has become
                    // active in the fresh list.
                    adjustDescriptions()
                }
                it.onFailure {
                    postSideEffect(
                        FoodQuantityPanelContract.SideEffect.ShowError(it)
                    )
                }
            }
    }

    /**
     * Clears every active flag while keeping the loaded tag list for the next item.
     */
    private fun resetDescriptions() = intent {
        val newDescription = state.descriptions.toMutableList()

        for (i in newDescription.indices) {
            newDescription[i] = newDescription[i].copy(
                is_active = false
            )
        }

        reduce {
            state.copy(
                descriptions = newDescription
            )
        }
    }

    /**
     * Selections are cleared before the host is told to dismiss.
     */
    private fun onDismiss() = intent {
        resetDescriptions()
        postSideEffect(FoodQuantityPanelContract.SideEffect.OnDismiss)
    }

    /**
     * Unlike send-gift, confirm posts the food even when its weight or quantity is zero.
     */
    private fun onConfirm() = intent {
        val food = state.food
        val descriptions = state.descriptions.filter { it.is_active }.map {
            SimpleData(
                id = it.id,
                name_zh = it.name_zh,
                name_ug = it.name_ug
            )
        }

        food.descriptions = descriptions.toMutableList()
        postSideEffect(FoodQuantityPanelContract.SideEffect.OnConfirm(food))

        resetDescriptions()
    }

    /**
     * 激活食物已存在的描述
     */
    private fun adjustDescriptions() = intent {

        // Compares ids pairwise, so every loaded tag whose id matches any of the food's
        // descriptions is set active; nothing is ever set inactive here, and a food with no
        // descriptions leaves state untouched.
        if (state.food.descriptions.isNotEmpty()) {
            val newDescriptions = state.descriptions.toMutableList()
            for (sd in state.food.descriptions) {
                for (i in newDescriptions.indices) {
                    if (newDescriptions[i].id == sd.id) {
                        newDescriptions[i] = newDescriptions[i].copy(
                            is_active = true
                        )
                    }
                }
            }

            reduce {
                state.copy(
                    descriptions = newDescriptions
                )
            }
        }
    }
}
