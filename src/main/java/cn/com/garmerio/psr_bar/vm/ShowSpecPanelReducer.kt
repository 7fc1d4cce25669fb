/*
 * Opens the spec panel for the food at index in the visible food list. With overwrite set, it
 * prefills the panel from an already ordered food with the same id.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Food
import org.orbitmvi.orbit.syntax.IntentContext
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>.showSpecPanelReducer(
    index: Int,
    overwrite: Boolean
) {
    // index must lie within state.foods, or this throws before any state changes.
    val food = state.foods[index]
    // Without overwrite, or with no id match, orderFood is null and the panel gets defaults:
    // quantity 1, no spec, empty flavors and descriptions.
    val orderFood = if (overwrite) state.orderSpecFoods.firstOrNull { it.id == food.id } else null
    reduce { specPanelState(food, overwrite, orderFood) }
}

/**
 * Flavors are one string joined by 、; a blank string gives an empty list rather than a list
 * holding one blank entry.
 */
private fun IntentContext<BatchOrderContract.State>.specPanelState(
    food: Food,
    overwrite: Boolean,
    orderFood: Food?
): BatchOrderContract.State = state.copy(
    isSpecPanelShown = true,
    specPanelFood = food,
    specPanelOverwrite = overwrite,
    specPanelPrefillSpec = orderFood?.selected_spec_zh,
    specPanelPrefillFlavors = orderFood?.selected_flavors_zh?.takeIf { it.isNotBlank() }?.split("、")
        ?: emptyList(),
    specPanelPrefillQuantity = orderFood?.quantity ?: 1,
    specPanelPrefillDescriptionIds = orderFood?.descriptions?.mapNotNull { it.id } ?: emptyList()
)
