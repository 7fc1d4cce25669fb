/*
 * Prepares checkout for the active order and opens the checkout screen. It turns the order's
 * detail rows into Food items, gift rows apart. It then packs them with the state's gift foods, the order's
 * descriptions and the table id into a CheckoutOrder stored in DataHolder. It also stores the
 * order id there and then navigates on the main thread.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.CheckoutOrder
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.DataHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.OrderFoodViewModelOnCheckoutBtnClick() {
    val foods =
        (state.orders[state.activeOrderIndex] as Order.WithDetails).details
            .groupBy({ it.is_gift }) { detail ->
                with(detail) {
                    // Each detail row becomes a Food that carries its id, names, quantity, weight,
                    // price fields, source and voucher fields, with its descriptions mapped into
                    // SimpleData.
                    Food(
                        id = food_id,
                        name_ug = food_name_ug,
                        name_zh = food_name_zh,
                        image = "",
                        price = price,
                        is_particlable = food_is_particlable,
                        quantity = food_quantity,
                        weight = food_weight,
                        descriptions = descriptions.map { description ->
                            SimpleData(
                                id = description.id,
                                name_zh = description.name_zh,
                                name_ug = description.name_ug,
                            )
                        }.toMutableList(),
                        source_type = source_type,
                        voucher_code = voucher_code,
                        original_price = original_price
                    )
                }
            }
    val descriptions =
        (state.orders[state.activeOrderIndex] as Order.WithDetails).order.descriptions

    DataHolder.checkoutOrder = CheckoutOrder(
        foods = foods[false].orEmpty(),
        giftFoods = state.additionalOrderGiftFoods + foods[true].orEmpty(),
        descriptions = descriptions,
        tableId = state.table.id!!
    )
    // Both DataHolder values are written before navigation starts, so they are already set when
    // the checkout route is opened.
    DataHolder.orderId =
        (state.orders[state.activeOrderIndex] as Order.WithDetails).order.id!!
    // Navigation is run on the main dispatcher because this suspending intent may run on another
    // dispatcher.
    withContext(Dispatchers.Main) {
        MainNav.navigate(MainDestination.Checkout.route)
    }
}
