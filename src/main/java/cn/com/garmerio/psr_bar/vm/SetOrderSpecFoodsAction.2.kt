/*
 * Merges the chosen spec foods with the foods in the first category that have a quantity or
 * weight, then totals price and item count. With no active order, the merged list becomes
 * orderFoods along with both totals. Otherwise only normalFoods is replaced and the totals are not
 * stored.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Food

import org.orbitmvi.orbit.syntax.Syntax

class SetOrderSpecFoodsAction(
    private val rows: List<Food>
) {

    suspend operator fun invoke(syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>) {
        // categories[0] must exist, or this throws.
        val allNormalFoods = syntax.state.categories[0].foods.filter {
            it.quantity > 0 || it.weight > 0
        }.toMutableList()
        allNormalFoods.addAll(rows)
        var newOrderPrice = 0.0
        allNormalFoods.forEach {
            // Each food adds price times (quantity plus weight). Price 12, quantity 2 and weight 0
            // add 24.0. The sum is kept as a Double and stored as a Float.
            newOrderPrice += (it.price.toDouble() * (it.quantity + it.weight))
        }

        var tmpOrderItemCount = 0
        allNormalFoods.forEach { tmpFood ->
            if (tmpFood.is_particlable) {
                // A particlable food counts as one item whatever its quantity. A normal food with
                // quantity 3 adds 3.
                tmpOrderItemCount += 1
            } else {
                tmpOrderItemCount += tmpFood.quantity
            }
        }

        // no active order yet: the selection makes up a new order
        if (syntax.state.activeOrderIndex == -1) {
            syntax.reduce {
                state.copy(
                    specFoods = rows,
                    orderFoods = allNormalFoods,
                    orderFoodPrice = newOrderPrice.toFloat(),
                    orderFoodItemCount = tmpOrderItemCount
                )
            }
        } else {
            syntax.reduce {
                state.copy(
                    specFoods = rows,
                    normalFoods = allNormalFoods
                )
            }
        }
    }
}
