/*
 * Closes the spec panel, adds the chosen spec as a gift item, then reduces the updated gift list
 * into state. Nothing is added when the quantity is zero or below. Gift entries are matched by
 * food id plus Chinese spec name. A match has its quantity summed and its descriptions replaced,
 * but keeps its earlier flavors.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.ui.components.SpecSelectResult

import org.orbitmvi.orbit.syntax.Syntax

suspend fun onSpecPanelSendGift(
    result: SpecSelectResult,
    original: Food,
    syntax: Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>,
) {
    syntax.reduce { state.copy(isSpecPanelShown = false, specPanelFood = null) }

    if (result.quantity <= 0) return

    val selectedSpec = original.specs?.getOrNull(result.specIndex)
    // The gift copy carries the spec's price, or the base price when the
    // index has no spec.
    val orderFood = original.copy(
        price = selectedSpec?.price ?: original.price,
        quantity = result.quantity,
        selected_flavors_zh = result.flavorsZh,
        selected_flavors_ug = result.flavorsUg,
        descriptions = original.descriptions.filter { it.id in result.descriptionIds }.toMutableList(),
        selected_spec_zh = selectedSpec?.name_zh ?: "",
        selected_spec_ug = selectedSpec?.name_ug ?: "",
    )

    val orderGiftFoods = syntax.state.orderGiftFoods.toMutableList()
    val oldGiftItem = orderGiftFoods.indexOfFirst {
        it.id == orderFood.id && it.selected_spec_zh == orderFood.selected_spec_zh
    }
    if (oldGiftItem == -1) {
        orderGiftFoods.add(orderFood)
    } else {
        // 数量相加
        orderGiftFoods[oldGiftItem] = orderGiftFoods[oldGiftItem].copy(
            quantity = orderGiftFoods[oldGiftItem].quantity + orderFood.quantity,
            descriptions = orderFood.descriptions
        )
    }

    syntax.reduce { state.copy(orderGiftFoods = orderGiftFoods) }
}
