/*
 * Stores the descriptions confirmed in the panel as the order's descriptions and closes the panel.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.SimpleData

fun OrderFoodViewModel.onOrderDescriptionPanelConfirm(descriptions:List<SimpleData>) = intent {
    reduce { state.copy(orderDescriptions = descriptions, isOrderDescriptionPanelShown = false) }
}
