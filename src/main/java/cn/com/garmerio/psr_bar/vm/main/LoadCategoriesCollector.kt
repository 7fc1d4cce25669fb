/*
 * Turns each category-load result from a flow into screen state. On success it puts a category
 * with id 0 in front and flattens every category's foods into one list. It stores each flat
 * entry's origin on the view model, then publishes the categories and foods in one reduce. On
 * failure it clears isLoading and posts ShowError, as handleLoadCategoriesError does.
 */
package cn.com.garmerio.psr_bar.vm.main

import android.graphics.Point
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.FoodCategory
import cn.com.garmerio.psr_bar.vm.main.FastFoodContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.FastFoodContract.State
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class LoadCategoriesCollector
    (
    private val model: FastFoodViewModel,
    private val syntax: Syntax<State, SideEffect>,
) : FlowCollector<Result<List<FoodCategory>>> {
    override suspend fun emit(value: Result<List<FoodCategory>>) {
        value.onSuccess {
            // "All" category goes first; its foods are filled in once every category has been walked
            val categories = mutableListOf(
                FoodCategory(
                    id = 0,
                    name_zh = "全部",
                    name_ug = "بارلىق",
                    foods = emptyList(),
                )
            )
            categories.addAll(it)
            val foods = mutableListOf<Food>()
            // Each Point is (category index, food index) within categories, where index 0 is the
            // first category. For example, if category 1 holds three foods, flat entry 3 maps to
            // Point(2, 0). Category 0 is still empty during the walk, so it contributes nothing.
            val indexes = mutableListOf<Point>()
            categories.forEachIndexed { cIndex, category ->
                category.foods.forEachIndexed { fIndex, food ->
                    foods.add(food)
                    indexes.add(Point(cIndex, fIndex))
                }
            }
            categories[0].foods = foods
            model.allFoodsIndexes = indexes
            syntax.reduce {
                state.copy(
                    isLoading = false,
                    categories = categories,
                    foods = foods
                )
            }
        }
        value.onFailure {
            syntax.reduce {
                state.copy(
                    isLoading = false,
                )
            }
            syntax.postSideEffect(
                SideEffect.ShowError(it)
            )
        }
    }
}
