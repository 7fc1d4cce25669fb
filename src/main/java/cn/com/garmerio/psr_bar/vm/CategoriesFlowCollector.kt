/*
 * Turns each category-list result into view-model state. On success it puts a synthetic category
 * first that holds every food, records where each food came from, and reduces state. On failure it
 * clears isLoading and posts an error side effect.
 */
package cn.com.garmerio.psr_bar.vm

import android.graphics.Point
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.FoodCategory
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class CategoriesFlowCollector(
    private val model: BatchOrderViewModel,
    private val syntax: Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>
) :
    FlowCollector<Result<List<FoodCategory>>> {
    override suspend fun emit(value: Result<List<FoodCategory>>) {
        value.onSuccess { categories ->
            val newCategories = categories.toMutableList()
            val all = FoodCategory(0, "全部", "بارلىق", emptyList())
            newCategories.add(0, all)

            val allFoods = mutableListOf<Food>()
            val indexes = mutableListOf<Point>() // category index to food index
            // The synthetic category at index 0 has no foods yet, so it adds nothing; categories
            // with 2 and 1 foods give points (1,0),(1,1),(2,0), parallel to allFoods.
            newCategories.forEachIndexed { categoryIndex, foodCategory ->
                foodCategory.foods.forEachIndexed { foodIndex, food ->
                    allFoods.add(food)
                    indexes.add(Point(categoryIndex, foodIndex))
                }

            }

            // Assigned only after the loop, so the synthetic category's foods are never copied
            // into itself.
            newCategories[0].foods = allFoods
            model.allFoodsIndexes = indexes
            syntax.reduce {
                state.copy(isLoading = false, categories = newCategories, foods = allFoods)
            }
        }.onFailure { e ->
            e?.also {
                syntax.reduce {
                    state.copy(isLoading = false)
                }
                syntax.postSideEffect(BatchOrderContract.SideEffect.ShowError(it))
            }
        }
    }
}
