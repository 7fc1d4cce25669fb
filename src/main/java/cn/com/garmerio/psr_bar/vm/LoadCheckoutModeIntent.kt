/*
 * Reads the locally stored merchant settings and copies their checkout mode into the order state
 * in one reduction.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import org.orbitmvi.orbit.syntax.Syntax

internal class LoadCheckoutModeIntent {

    suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.run() {
        val merchantSetting = LocalSettingUtils.merchantSetting
        reduce {
            state.copy(checkoutMode = merchantSetting.checkout_mode)
        }
    }
}
