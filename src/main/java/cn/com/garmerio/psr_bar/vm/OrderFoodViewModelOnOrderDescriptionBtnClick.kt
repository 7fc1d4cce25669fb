/*
 * Opens the description panel and pre-marks the ids of the order's current descriptions.
 */
package cn.com.garmerio.psr_bar.vm

fun OrderFoodViewModel.onOrderDescriptionBtnClick() = intent {
    val descriptionIds = state.orderDescriptions.map { it -> it.id!! }

    reduce { state.copy(isOrderDescriptionPanelShown = true, activeDescriptionIds = descriptionIds) }
}
