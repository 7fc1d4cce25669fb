/*
 * Turns a redeemed group-buy voucher into an order request and submits it from inside an Orbit
 * intent. It chooses the combo products, checks the table, and builds one MakeOrderRequest. It
 * then either adds the food to the active order or creates a new bar order. The outcome is
 * reported through state reductions and side effects, and every exit path sets isLoading and voucherRedeeming to
 * false.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.MakeOrderRequest
import cn.com.garmerio.psr_bar.data.VoucherCertificate
import cn.com.garmerio.psr_bar.data.VoucherComboProduct
import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import kotlinx.coroutines.flow.catch
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 核销成功后根据选中的团购档位（或手工配置）自动调用下单接口。
 * mapped 且有档位时使用 voucherSelectedOptionIndex；否则用 voucherManualCounts 手工计数（仍按同结构 makeBarOrder/addFood 下单）。
 */
internal suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.autoOrderVoucherFoods(
    cert: VoucherCertificate,
    code: String,
    model: OrderFoodViewModel,
) {
    val comboProducts = if (cert.mapped && cert.options.isNotEmpty()) {
        // An out-of-range selected index falls back to the first option; for example, index 3 with
        // two options uses options[0].
        val idx = state.voucherSelectedOptionIndex.takeIf { it in cert.options.indices } ?: 0
        cert.options[idx].products
    } else {
        // Each manual entry becomes one product, with key and count converted by toInt, so an
        // entry 12 to 2 yields food_id 12 and quantity 2.
        state.voucherManualCounts.entries.map { (fid, qty) ->
            // 仅用于 foods 列表项构造，只需 food_id + quantity；其它字段用默认值
            kotlin.run {
                val p = VoucherComboProduct(
                    food_id = fid.toInt(),
                    quantity = qty.toInt()
                )
                p
            }
        }
    }
    // With no products nothing is ordered and no message is shown; only the loading flag is
    // cleared.
    if (comboProducts.isEmpty()) {
        reduce { state.copy(isLoading = false, voucherRedeeming = false) }
        return
    }

    val tableId = state.table.id
    // A missing table id stops the flow before any network call and reports an error.
    if (tableId == null) {
        reduce { state.copy(isLoading = false, voucherRedeeming = false) }
        postSideEffect(OrderFoodContract.SideEffect.ShowError(Exception("桌台信息缺失")))
        return
    }

    // makeBarOrder 与 addFood 共用同一请求结构
    val foods = comboProducts.map { p ->
        MakeOrderRequest.OrderRequestFood(
            id = p.food_id,
            quantity = p.quantity,
            weight = 0f,
            descriptions = emptyList()
        )
    }

    // The voucher code travels as voucher_code with its dishes as voucher_foods, while the food,
    // gift and description lists stay empty.
    val request = MakeOrderRequest(
        table_id = tableId,
        descriptions = emptyList(),
        foods = emptyList(),
        gift_foods = emptyList(),
        voucher_code = code,
        voucher_foods = foods
    )

    // If activeOrderIndex points at an existing order, the foods are appended to it; otherwise a
    // new bar order is created.
    val currentOrder = state.orders.getOrNull(state.activeOrderIndex)
    val orderFlow = if (currentOrder != null) {
        OrderRepo.addFood(currentOrder.order.id!!, request)
    }else{
        OrderRepo.makeBarOrder(request)
    }

    // catch handles exceptions thrown by the flow itself, while onFailure handles failed results
    // it emits; both paths clear loading and show the same error.
    orderFlow
        .catch { e ->
            reduce { state.copy(isLoading = false, voucherRedeeming = false) }
            postSideEffect(
                OrderFoodContract.SideEffect.ShowError(
                    Exception("券已核销但下单失败，请重新核销同券码补下单：${e.message ?: ""}")
                )
            )
        }
        .collect { result ->
            result.onSuccess {
                // On success the orders are reloaded, and only then is the voucher dialog closed.
                model.loadOrders()
                reduce { state.copy(isVoucherPanelShown = false, isLoading = false, voucherRedeeming = false) }
                postSideEffect(OrderFoodContract.SideEffect.ShowToast("团购已核销并下单"))
            }.onFailure { e ->
                reduce { state.copy(isLoading = false, voucherRedeeming = false) }
                postSideEffect(
                    OrderFoodContract.SideEffect.ShowError(
                        Exception("券已核销但下单失败，请重新核销同券码补下单：${e.message ?: ""}")
                    )
                )
            }
        }
}
