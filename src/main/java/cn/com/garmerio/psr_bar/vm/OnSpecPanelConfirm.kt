/*
 * Closes the spec selection panel and merges the chosen spec, quantity, flavors and descriptions
 * into the order's spec food list. Entries are matched by food id plus Chinese spec name. A
 * quantity of zero or less removes the match. An existing match has its quantity replaced or added
 * to, depending on overwrite. Otherwise a new copy of the food is appended. The result is assigned
 * to the view model through setOrderSpecFoods rather than reduced into state here.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.ui.components.SpecSelectResult

import org.orbitmvi.orbit.syntax.Syntax

suspend fun onSpecPanelConfirm(
    original: Food,
    result: SpecSelectResult,
    overwrite: Boolean,
    model: BatchOrderViewModel,
    syntax: Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>,
) {
    syntax.reduce { state.copy(isSpecPanelShown = false, specPanelFood = null) }

    val selectedSpec = original.specs?.getOrNull(result.specIndex)
    val selectedSpecNameZh = selectedSpec?.name_zh ?: ""
    val selectedSpecNameUg = selectedSpec?.name_ug ?: ""
    // A missing or out-of-range spec index falls back to the food's base price and empty spec
    // names.
    val price = selectedSpec?.price ?: original.price

    val orderSpecFoodsBefore = syntax.state.orderSpecFoods
    val orderSpecFoods = orderSpecFoodsBefore.toMutableList()

    val oldFood = orderSpecFoods.firstOrNull {
        it.id == original.id && it.selected_spec_zh == selectedSpecNameZh
    }

    if (result.quantity <= 0) {
        // 数量为0，删除已有
        if (oldFood != null) {
            orderSpecFoods.remove(oldFood)
        }
    } else {
        if (oldFood != null) {
            // With 3 already ordered and 2 chosen, overwrite gives 2, otherwise 5.
            val newQuantity = if (overwrite) {
                result.quantity
            } else {
                oldFood.quantity + result.quantity
            }

            // Writing at the old index keeps the entry's position in the list.
            orderSpecFoods[orderSpecFoods.indexOf(oldFood)] = oldFood.copy(
                quantity = newQuantity,
                selected_flavors_zh = result.flavorsZh,
                selected_flavors_ug = result.flavorsUg,
                descriptions = original.descriptions.filter { it.id in result.descriptionIds }.toMutableList(),
            )
        } else {
            orderSpecFoods.add(
                original.copy(
                    price = price,
                    quantity = result.quantity,
                    selected_flavors_zh = result.flavorsZh,
                    selected_flavors_ug = result.flavorsUg,
                    descriptions = original.descriptions.filter { it.id in result.descriptionIds }.toMutableList(),
                    selected_spec_zh = selectedSpecNameZh,
                    selected_spec_ug = selectedSpecNameUg,
                )
            )
        }
    }

    model.setOrderSpecFoods(orderSpecFoods)
}
