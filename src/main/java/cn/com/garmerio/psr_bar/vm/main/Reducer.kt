/*
 * One state change of the customer gift screen, as the *Reducer classes beside it implement it:
 * invoked on the Orbit syntax of an intent, it reduces CustomerGiftContract.State.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal interface Reducer {
    suspend fun Syntax<State, SideEffect>.invoke()
}
