/*
 * Fills checkout state from the order held in DataHolder, then uses a nonzero order id to fetch
 * the order details for the order id and the voucher redemptions. The local reduce runs first, so
 * prices show even when the network calls fail. The two remote flows are collected one after the
 * other, and each one swallows its errors.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.CheckoutOrder
import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import cn.com.garmerio.psr_bar.network.repo.VoucherRepo
import cn.com.garmerio.psr_bar.utils.DataHolder
import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal

import com.blankj.utilcode.util.LogUtils

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import org.orbitmvi.orbit.syntax.Syntax

  internal suspend fun loadCheckoutOrder(syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    // A missing order falls back to an empty one, and the log line runs only on that fallback.
    val checkoutOrder = DataHolder.checkoutOrder ?: CheckoutOrder.empty().also { LogUtils.d("loadCheckoutOrder", "order = $it") }
    val orderTotalPrice = checkoutOrder.getTotalPrice().to2Decimal().removeTail()
    syntax.reduce {
      // Subtotal, total, payment and order total prices all start equal to the order's formatted
      // total price.
      state.copy(
        orderFoods = checkoutOrder.foods,
        orderGiftFoods = checkoutOrder.giftFoods,
        orderDescriptionIds = checkoutOrder.getDescriptionIds(),
        orderPrice = orderTotalPrice,
        payablePrice = orderTotalPrice,
        incomingMoney = orderTotalPrice,
        orderId = DataHolder.orderId,
      )
    }

    // An order id of zero ends the work here, after the local state is already set.
    val orderId = DataHolder.orderId.takeIf { it != 0 } ?: return
    OrderRepo
      .getOrderWithDetails(orderId)
      .catch {}
      .collect(CheckoutOrderCollector(syntax))

    // This starts only after the order-details flow finishes, because collect suspends until then.
    VoucherRepo
      .listRedemptions(orderId)
      .catch {}
      .collect(CheckoutViewModel_loadCheckoutOrder_1_5(syntax))
  }
