/*
 * Handles the spec panel's send-gift result by closing the panel, then building a gift copy of the
 * food from the chosen spec, flavors and descriptions. The gift is added to orderGiftFoods when
 * activeOrderIndex is -1 and to additionalOrderGiftFoods otherwise. It is merged with an existing
 * entry when one matches.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.ui.components.SpecSelectResult
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.SideEffect
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.State
import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<State, SideEffect>.onSpecPanelSendGift(
    result: SpecSelectResult,
    original: Food
) {
    // The panel is closed before the quantity check, so a zero or negative quantity still
    // dismisses it without adding a gift.
    reduce {
        state.copy(
            isSpecPanelShown = false,
            specPanelFood = null
        )
    }
    if (result.quantity <= 0) return
    val specList = original.specs
    // getOrNull returns null when specs is null or the index is out of range. The price then falls
    // back to the food's own price, and the spec names become empty strings.
    val selectedSpec = specList?.getOrNull(result.specIndex)
    val quantity = result.quantity
    val finalPrice = selectedSpec?.price ?: original.price
    val selectedSpecZh = selectedSpec?.name_zh ?: ""
    val selectedSpecUg = selectedSpec?.name_ug ?: ""
    val flavorsZh = result.flavorsZh
    val flavorsUg = result.flavorsUg
    // The food descriptions whose id was picked in the panel.
    val selectedDescriptions = state.foodDescriptions.filter {
        it.id in (result.descriptionIds)
    }.map { SimpleData(it.id, it.name_zh, it.name_ug) }.toMutableList()
    val orderGiftFood = original.copy(
        quantity = quantity,
        weight = 0f,
        selected_spec_zh = selectedSpecZh,
        selected_spec_ug = selectedSpecUg,
        selected_flavors_zh = flavorsZh,
        selected_flavors_ug = flavorsUg,
        price = finalPrice,
        descriptions = selectedDescriptions
    )
    if (state.activeOrderIndex == -1) {
        val gifts = state.orderGiftFoods.toMutableList()
        // Merge with an existing gift of the same food and spec
        val giftIndex = gifts.indexOfFirst {
            // The match key is the id plus the Chinese spec name. If an existing gift has quantity
            // 2 and the new one has 3, the result is 5. Its descriptions are replaced by the
            // newest ones, while its flavors stay as they were.
            it.id == orderGiftFood.id && it.selected_spec_zh == orderGiftFood.selected_spec_zh
        }
        if (giftIndex == -1) {
            gifts.add(orderGiftFood)
        } else {
            gifts[giftIndex] =
                gifts[giftIndex].copy(
                    quantity = gifts[giftIndex].quantity + orderGiftFood.quantity,
                    descriptions = orderGiftFood.descriptions
                )
        }
        reduce {
            state.copy(orderGiftFoods = gifts)
        }
    } else {
        val gifts = state.additionalOrderGiftFoods.toMutableList()
        // Merge with an existing gift of the same food and spec
        val giftIndex = gifts.indexOfFirst {
            // This uses the same merge rule as the no-active-order branch, applied to the list for
            // the active order.
            it.id == orderGiftFood.id && it.selected_spec_zh == orderGiftFood.selected_spec_zh
        }
        if (giftIndex == -1) {
            gifts.add(orderGiftFood)
        } else {
            gifts[giftIndex] =
                gifts[giftIndex].copy(
                    quantity = gifts[giftIndex].quantity + orderGiftFood.quantity,
                    descriptions = orderGiftFood.descriptions
                )
        }
        reduce {
            state.copy(additionalOrderGiftFoods = gifts)
        }
    }
}
