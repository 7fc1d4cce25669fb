/*
 * Copies checkout_mode from the locally stored merchant setting into the checkout state through an
 * Orbit reduce.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.vm.CheckoutContract.SideEffect
import cn.com.garmerio.psr_bar.vm.CheckoutContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun applyCheckoutMode(syntax: Syntax<State, SideEffect>) {
    val ms = LocalSettingUtils.merchantSetting
    syntax.reduce { state.copy(checkoutMode = ms.checkout_mode) }
}
