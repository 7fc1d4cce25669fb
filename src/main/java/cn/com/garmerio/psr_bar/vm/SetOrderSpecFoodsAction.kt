/*
 * Builds the order's food list from the first category's foods that have a positive quantity or
 * weight. It appends the passed foods, computes the total price and count, and writes them to
 * state with the passed foods as orderSpecFoods. The first category must exist.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Food
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 设置传菜菜品
 * 负责设置需要传菜的菜品并计算相关数据
 *
 * @property foods 要设置的菜品列表
 */
class SetOrderSpecFoodsAction(private val foods: List<Food>) {

    /**
     * 执行设置订单指定菜品
     * 包括过滤有效菜品、计算总价和总数量
     *
     * @param syntax Orbit DSL的语法上下文
     */
    suspend operator fun invoke(syntax: Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>) {
        // 取第一个分类中数量或重量大于0的菜品

        val allFoods = syntax.state.categories[0].foods

            .filter { it.quantity > 0 || it.weight > 0 }

            .plus(foods)  // 添加传入的新菜品

        // 计算总价格
        val totalPrice = allFoods.fold(0.0) { acc, food ->
            acc + food.price.toDouble() * (food.quantity + food.weight)
        }
        // 计算总数量（is_particlable 的菜品计1份）
        val totalQuantity = allFoods.sumOf {
            // A particlable food counts as one, whatever its quantity, so quantities 2 and 5
            // (particlable) total 3.
            if (it.is_particlable) 1 else it.quantity
        }

        // The price is summed as a Double, then narrowed to a Float. A food priced 10 with
        // quantity 2 and weight 0 adds 20.
        syntax.reduce {
            state.copy(
                orderFoods = allFoods,
                orderPrice = totalPrice.toFloat(),
                orderFoodCount = totalQuantity,
                orderSpecFoods = foods
            )
        }
    }
}

/**
 * The order-food screen's counterpart (OrderFoodContract): merges the chosen spec foods with the
 * foods in the first category that have a quantity or weight, then totals price and item count.
 * With no active order, the merged list becomes orderFoods along with both totals. Otherwise only
 * additionalOrderFoods is replaced and the totals are not stored.
 */
class OrderFoodSetOrderSpecFoodsAction(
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
                    orderSpecFoods = rows,
                    orderFoods = allNormalFoods,
                    orderPrice = newOrderPrice.toFloat(),
                    orderFoodCount = tmpOrderItemCount
                )
            }
        } else {
            syntax.reduce {
                state.copy(
                    orderSpecFoods = rows,
                    additionalOrderFoods = allNormalFoods
                )
            }
        }
    }
}
