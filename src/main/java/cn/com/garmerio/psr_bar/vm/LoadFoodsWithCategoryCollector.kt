/*
 * Turns a loaded category list into screen state. On success it prepends a category with id 0 and
 * flattens every category's foods into one list. It also builds a parallel index giving each
 * food's category and position, stores that index on the view model, and reduces state to stop
 * loading. On failure it only clears loading and posts an error side effect.
 */
package cn.com.garmerio.psr_bar.vm

import android.graphics.Point
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.FoodCategory
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.SideEffect
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.State
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class LoadFoodsWithCategoryCollector(
    private val model: OrderFoodViewModel,
    private val syntax: Syntax<State, SideEffect>
) : FlowCollector<Result<List<FoodCategory>>> {
    override suspend fun emit(value: Result<List<FoodCategory>>) {
        value.onSuccess {
            val categories = arrayListOf(
                FoodCategory(
                    id = 0,
                    name_zh = "全部",
                    name_ug = "بارلىق",
                    foods = emptyList()
                )
            )
            categories.addAll(it)
            val allFoods = arrayListOf<Food>()
            val indexes = arrayListOf<Point>()
            // Runs before category 0 is given allFoods, so no food is counted twice. Point.x is
            // the category index and y is the food's position, e.g. the second food of the first
            // loaded category becomes Point(1, 1).
            categories.forEachIndexed { categoryIndex, foodCategory ->
                foodCategory.foods.forEachIndexed { foodIndex, food ->
                    allFoods.add(food)
                    indexes.add(Point(categoryIndex, foodIndex))
                }
            }
            // The leading "all" category holds every food of the other categories
            categories[0].foods = allFoods
            // Entry i describes allFoods[i], since both lists are filled in the same order.
            model.allFoodsIndexes = indexes
            syntax.reduce {
                state.copy(isLoading = false, categories = categories, foods = allFoods)
            }
        }.onFailure {
            syntax.reduce {
                state.copy(isLoading = false)
            }
            syntax.postSideEffect(SideEffect.ShowError(it))
        }
    }

}
