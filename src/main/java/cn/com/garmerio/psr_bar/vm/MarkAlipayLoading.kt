/*
 * Sets isLoading in the checkout state through an Orbit reduce, marking an Alipay request in
 * progress.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.CheckoutContract.SideEffect
import cn.com.garmerio.psr_bar.vm.CheckoutContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun markAlipayLoading(syntax: Syntax<State, SideEffect>) {
    syntax.reduce { state.copy(isLoading = true) }
}
