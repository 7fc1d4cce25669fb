/*
 * Sealed set of events for the fast-food screen; object subtypes carry no data, while the others
 * carry the Food or the SimpleData descriptions the event acts on.
 */
package cn.com.garmerio.psr_bar.ui.intents

import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.SimpleData

sealed class FastFoodIntent {
    /** 开始状态*/
    data object IDLE : FastFoodIntent()

    /** 清空订单确认 */
    data object OnClearOrderConfirm: FastFoodIntent()

    /** 设置菜式等事件 */
    data class OnFoodQuantityPanelConfirm(val food: Food): FastFoodIntent()

    /** 赠送事件 */
    data class OnFoodQuantityPanelSendGift(val food: Food): FastFoodIntent()

    /** 点击确定后用户已经选择好了菜式的描述 */
    data class OnOrderDescriptionPanelConfirm(val descriptions: List<SimpleData>): FastFoodIntent()
}
