/*
 * Builds an order request from the checkout order kept in DataHolder, sends it through OrderRepo
 * and handles the outcome inside an Orbit Syntax scope. Regular foods and gift foods each become
 * request entries. Order-level description ids are gathered separately. On success loading ends,
 * the new order id is stored in DataHolder and the app navigates to checkout. On failure loading
 * ends and an error side effect is posted.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.MakeOrderRequest
import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.DataHolder

import com.blankj.utilcode.util.LogUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<FastFoodContract.State, FastFoodContract.SideEffect>.makeOrder() {
    // DataHolder.checkoutOrder must be set before this runs; the !! here and on every description
    // id throws NullPointerException if any is missing.
    val checkoutOrder = DataHolder.checkoutOrder!!
    val orderDescriptions = mutableListOf<Int>()
    checkoutOrder.descriptions.forEach {
        orderDescriptions.add(it.id!!)
    }
    // 菜品
    val orderFoods = mutableListOf<MakeOrderRequest.OrderRequestFood>()
    // 赠品
    val orderGiftFoods = mutableListOf<MakeOrderRequest.OrderRequestFood>()
    // 构建请求列表
    checkoutOrder.foods.forEach { food ->
        val ids = food.descriptions.map { description ->
            description.id!!
        }
        val orderRequestFood = MakeOrderRequest.OrderRequestFood(
            id = food.id,
            quantity = food.quantity,
            weight = food.weight,
            descriptions = ids
        )
        orderFoods.add(orderRequestFood)
    }
    checkoutOrder.giftFoods.forEach { food ->
        val ids = food.descriptions.map { description ->
            description.id!!
        }
        // Unlike regular food entries, gift entries also carry the selected spec and flavor text
        // in both languages; regular entries leave those fields at their defaults.
        val orderRequestGiftFood = MakeOrderRequest.OrderRequestFood(
            id = food.id,
            quantity = food.quantity,
            weight = food.weight,
            descriptions = ids,
            spec_name_zh = food.selected_spec_zh,
            spec_name_ug = food.selected_spec_ug,
            flavors_zh = food.selected_flavors_zh,
            flavors_ug = food.selected_flavors_ug
        )
        orderGiftFoods.add(orderRequestGiftFood)
    }
    // 生成下单请求对象
    val makeOrderRequest = MakeOrderRequest(
        48,
        0,
        0,
        descriptions = orderDescriptions,
        foods = orderFoods,
        gift_foods = orderGiftFoods
    )
    // 数据请求
    OrderRepo.makeOrder(makeOrderRequest).onStart {
        // Runs before the repository emits anything.
        startMakingOrder()
    }.catch { cause: Throwable ->
        handleMakeOrderError(cause)
    }.collect { result: Result<Int> ->
        if (result.isSuccess) {
            // isSuccess was checked just above, so this returns the id instead of throwing.
            val orderId = result.getOrThrow()
            reduce {
                state.copy(isLoading = false)
            }
            // 将下单 ID 放到 DataHolder 成员中
            DataHolder.orderId = orderId
            // The order id is stored before navigating, and the navigation call runs on the main
            // dispatcher.
            withContext(Dispatchers.Main) {
                // 跳转到买单界面
                MainNav.navigate(route = MainDestination.Checkout.route)
            }
        } else {
            // Errors can arrive two ways: thrown upstream and handled by catch, or emitted as a
            // failed Result and handled here.
            val exception = result.exceptionOrNull()!!
            reduce {
                state.copy(isLoading = false)
            }
            postSideEffect(FastFoodContract.SideEffect.ShowError(exception))
        }
    }
    // Logged after collection ends, whether the order succeeded or failed.
    LogUtils.d("吧台收费模式下单，开始打印后厨菜单")
}
