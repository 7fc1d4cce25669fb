/*
 * A (Composer, Int) function object that stores the page body's arguments. Each invocation calls
 * restartFastFoodPageBody with them, plus the stored changedFlags.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import cn.com.garmerio.psr_bar.data.Food

class FastFoodPageBodyRestart(
    val modifier: Modifier,
    val isRTL: Boolean,
    val orderFoods: List<Food>,
    val orderGiftFoods: List<Food>,
    val onEdit: (Int) -> Unit,
    val onDelete: (Int) -> Unit,
    val onGiftDelete: (Int) -> Unit,
    val changedFlags: Int,
) : (Composer, Int) -> Unit {

    /**
     * changedFlags is fixed at construction, while composer and changed come from each caller, so
     * the callee receives both flag values.
     */
    override fun invoke(composer: Composer, changed: Int) {
        restartFastFoodPageBody(
            modifier,
            isRTL,
            orderFoods,
            orderGiftFoods,
            onEdit,
            onDelete,
            onGiftDelete,
            changedFlags,
            composer,
            changed,
        )
    }
}
