/*
 * Runs a numeric keypad that edits either a weight or a count on one order line and hands the
 * edited line back through a side effect. Each intent is routed by handleIntents to a private
 * handler, which reads the current State and replaces it through reduce. When food_is_particlable
 * is true, the typed text lives in foodWeight and is parsed into orderDetail.food_weight on every
 * key; otherwise the digits are held only in orderDetail.food_quantity. LoadFood should arrive
 * first, because it records originalQuantity and originalWeight, the upper limits that onConfirm
 * checks.
 */
package cn.com.garmerio.psr_bar.vm.comp.return_food_quantity_panel

import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.vm.comp.return_food_quantity_panel.ReturnFoodQuantityPanelContract.Intent
import cn.com.garmerio.psr_bar.vm.comp.return_food_quantity_panel.ReturnFoodQuantityPanelContract.Intent.LoadFood
import cn.com.garmerio.psr_bar.vm.comp.return_food_quantity_panel.ReturnFoodQuantityPanelContract.Intent.OnBackspaceClick
import cn.com.garmerio.psr_bar.vm.comp.return_food_quantity_panel.ReturnFoodQuantityPanelContract.Intent.OnConfirm
import cn.com.garmerio.psr_bar.vm.comp.return_food_quantity_panel.ReturnFoodQuantityPanelContract.Intent.OnDismiss
import cn.com.garmerio.psr_bar.vm.comp.return_food_quantity_panel.ReturnFoodQuantityPanelContract.Intent.OnDotClick
import cn.com.garmerio.psr_bar.vm.comp.return_food_quantity_panel.ReturnFoodQuantityPanelContract.Intent.OnNumberClick
import cn.com.garmerio.psr_bar.vm.comp.return_food_quantity_panel.ReturnFoodQuantityPanelContract.SideEffect
import cn.com.garmerio.psr_bar.vm.comp.return_food_quantity_panel.ReturnFoodQuantityPanelContract.State

/**
 * 退菜时菜品数量面板View Model
 */
class ReturnFoodQuantityPanelViewModel : BaseViewModel<State, Intent, SideEffect>() {
    /**
     * The starting state comes from State.initial and stays in use until LoadFood supplies a real
     * order line.
     */
    override fun initialState(): State {
        return State.initial()
    }

    /**
     * The when is exhaustive over the intent types, and each handler starts its own intent block.
     */
    override fun handleIntents(intent: Intent) = when (intent) {
        is LoadFood -> loadFood(intent.orderDetail)
        OnConfirm -> onConfirm()
        OnDismiss -> onDismiss()
        OnBackspaceClick -> onBackspaceClick()
        OnDotClick -> onDotClick()
        is OnNumberClick -> onNumberClick(intent.number)
    }

    /**
     * Appends one keypad digit to the current value; a rejected key returns from the block without
     * changing state.
     */
    private fun onNumberClick(number: String) = intent {
        if (state.orderDetail.food_is_particlable) { // 按称出售的
            // The text "0" means nothing has been typed yet, so the digit replaces it instead of
            // producing a leading zero such as "05".
            if (state.foodWeight == "0") {
                reduce {
                    state.copy(
                        orderDetail = state.orderDetail.copy(
                            food_weight = number.toFloat()
                        ),
                        foodWeight = number
                    )
                }
            } else {
                // Example: foodWeight "12.5" plus "3" gives "12.53", which is parsed to 12.53F.
                val newWeightStr = state.foodWeight + number // 拼接字符串，然后转成Float
                val newWeight = newWeightStr.toFloat()

                // The cap is checked on the parsed number, so "999" followed by "9" gives 9999 and
                // the key is ignored.
                if (newWeight > 999.99F) { // 最大值是999.99，超过不能再加了
                    return@intent
                }

                // 检查已经输入的字符串中是否有小数点，如果有的话，小数点以后最多二位
                if (newWeightStr.indexOf(".") > -1
                    && newWeightStr.length - newWeightStr.indexOf(".") > 3
                ) {
                    // Reached when more than two digits follow the dot. For "1.234" the dot is at
                    // index 1 and the length is 5, so 5 − 1 = 4 > 3 and the key is dropped. For
                    // "1.23" the result is 3, so the key passes.
                    return@intent
                }

                reduce {
                    state.copy(
                        orderDetail = state.orderDetail.copy(
                            food_weight = newWeight
                        ),
                        foodWeight = newWeightStr
                    )
                }
            }
        } else { // 计个数的
            // A count of 0 is treated as empty, so the digit replaces it; pressing "0" here leaves
            // the count at 0.
            if (state.orderDetail.food_quantity == 0) {
                reduce {
                    state.copy(
                        orderDetail = state.orderDetail.copy(food_quantity = number.toInt())
                    )
                }
            } else {
                // The count grows by decimal concatenation, so 12 and "3" become 123. 99 plus "9"
                // gives 999, which is still accepted.
                val newQuantityStr = state.orderDetail.food_quantity.toString() + number
                val newQuantity = newQuantityStr.toInt()

                if (newQuantity > 999) { // 最大值是999，超过不能再加了
                    return@intent
                }

                reduce {
                    state.copy(
                        orderDetail = state.orderDetail.copy(
                            food_quantity = newQuantity
                        )
                    )
                }
            }
        }
    }

    /**
     * Adds a decimal point only in weight mode and only once; in count mode the key does nothing.
     * food_weight is re-parsed from the text without the dot, so the number is unchanged, e.g.
     * "12" becomes "12." with weight 12.
     */
    private fun onDotClick() = intent {
        if (state.orderDetail.food_is_particlable && state.foodWeight.contains(".").not()) {
            reduce {
                state.copy(
                    orderDetail = state.orderDetail.copy(
                        food_weight = state.foodWeight.toFloat()
                    ),
                    foodWeight = state.foodWeight + "."
                )
            }
        }
    }

    /**
     * Removes the last typed character, and falls back to zero when removing it would leave
     * nothing.
     */
    private fun onBackspaceClick() = intent {
        if (state.orderDetail.food_is_particlable) { // 按称出售的
            if (state.foodWeight.length > 1) { // 删除最后一位后，剩余最少要有一位
                // Example: "12.53" becomes "12.5", and the weight becomes 12.5.
                val newWeightStr = state.foodWeight.substring(0, state.foodWeight.length - 1)
                val newWeight = newWeightStr.toFloat()
                reduce {
                    state.copy(
                        orderDetail = state.orderDetail.copy(food_weight = newWeight),
                        foodWeight = newWeightStr
                    )
                }
            } else { // 否则，剩余的只能是0
                reduce {
                    state.copy(
                        orderDetail = state.orderDetail.copy(food_weight = 0F),
                        foodWeight = "0"
                    )
                }
            }
        } else { // 计个数的
            // The count is turned back into its decimal text so the last digit can be dropped,
            // e.g. 123 becomes 12, while a single digit such as 7 goes to 0 through the else
            // branch.
            val num = state.orderDetail.food_quantity.toString()
            if (num.length > 1) { // 删除最后一位后，剩余最少要有一位
                val newQuantity = num.substring(0, num.length - 1).toInt()
                reduce {
                    state.copy(
                        orderDetail = state.orderDetail.copy(food_quantity = newQuantity)
                    )
                }
            } else {
                reduce {
                    state.copy(
                        orderDetail = state.orderDetail.copy(food_quantity = 0)
                    )
                }
            }
        }
    }

    /**
     * Replaces the edited line and records its quantity and weight as the originals, which
     * onConfirm later uses as upper bounds.
     */
    private fun loadFood(orderDetail: OrderDetail) = intent {
        reduce {
            // A zero weight maps to the "0" empty marker that the key handlers test for; any other
            // weight is shown with Float.toString, e.g. 2.5F gives "2.5".
            val newFoodWeight = if (orderDetail.food_weight == 0F) {
                "0"
            } else {
                orderDetail.food_weight.toString()
            }
            state.copy(
                orderDetail = orderDetail,
                foodWeight = newFoodWeight,
                originalQuantity = orderDetail.food_quantity,
                originalWeight = orderDetail.food_weight,
            )
        }
    }

    /**
     * Only posts the side effect and leaves the state as it is.
     */
    private fun onDismiss() = intent {
        postSideEffect(SideEffect.OnDismiss)
    }

    /**
     * Checks the edited amount before handing it back. An empty value, or one above the loaded
     * original, posts a warning toast and stops. In weight mode the empty check tests the parsed
     * food_weight for zero, while the limit check compares it with originalWeight.
     */
    private fun onConfirm() = intent {
        if (state.orderDetail.food_is_particlable) { // 按称出售的
            if (state.orderDetail.food_weight == 0F) {
                postSideEffect(
                    SideEffect.ShowToast(
                        msg = "请输入食物重量",
                        type = ToastType.WARNING
                    )
                )
                return@intent
            } else if (state.orderDetail.food_weight > state.originalWeight) {
                postSideEffect(
                    SideEffect.ShowToast(
                        msg = "食物重量不能大于原订单重量",
                        type = ToastType.WARNING
                    )
                )
                return@intent
            }
        } else { // 计个数的
            if (state.orderDetail.food_quantity == 0) {
                postSideEffect(
                    SideEffect.ShowToast(
                        msg = "请输入食物数量",
                        type = ToastType.WARNING
                    )
                )
                return@intent
            } else if (state.orderDetail.food_quantity > state.originalQuantity) {
                postSideEffect(
                    SideEffect.ShowToast(
                        msg = "食物数量不能大于原订单数量",
                        type = ToastType.WARNING
                    )
                )
                return@intent
            }
        }

        // Reached only when every check passes; the whole edited OrderDetail goes out with the
        // side effect, including fields that LoadFood set and no key changed.
        postSideEffect(SideEffect.OnConfirm(state.orderDetail))
    }

}
