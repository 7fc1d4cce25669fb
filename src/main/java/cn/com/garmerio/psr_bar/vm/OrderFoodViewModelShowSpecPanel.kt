/*
 * Opens the spec panel for the food at index, with default selections or, when overwrite is set,
 * prefilled from the order.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.showSpecPanel(
    index: Int,
    overwrite: Boolean,
) {
    val food = state.foods[index]
    // When overwriting, prefill the panel from the already ordered variant of this food
    val orderFood = if (overwrite) {
        // Only the first ordered entry with the same id is used; if none matches, the panel falls
        // back to defaults.
        state.orderSpecFoods.firstOrNull { it.id == food.id }
    } else {
        null
    }
    // A blank flavor string becomes an empty list rather than one empty item; for example, "A、B"
    // gives [A, B].
    reduce {
        state.copy(
            isSpecPanelShown = true,
            specPanelFood = food,
            specPanelOverwrite = overwrite,
            specPanelPrefillSpec = orderFood?.selected_spec_zh,
            specPanelPrefillFlavors = orderFood?.selected_flavors_zh?.takeIf { it.isNotBlank() }
                ?.split("、")
                ?: emptyList(),
            specPanelPrefillQuantity = orderFood?.quantity ?: 1,
            specPanelPrefillDescriptionIds = orderFood?.descriptions?.mapNotNull { it.id } ?: emptyList(),
        )
    }
}
