/*
 * Copies the merchant's local fast-food setting into isFastFoodOrder in state.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import org.orbitmvi.orbit.syntax.Syntax

/** 判断是否快餐订单（从本地配置读取）。*/
internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.isFastFoodOrder() {
    val isFastFood = LocalSettingUtils.merchantSetting.is_fast_food
    reduce { state.copy(isFastFoodOrder = isFastFood) }
}
