/*
 * Updates the isTablesShown flag in state. Because the reduce follows the suspend, a show request
 * lands only after the wait, while hiding applies immediately.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.vm.main.DineContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.DineContract.State

import kotlinx.coroutines.delay

import org.orbitmvi.orbit.syntax.Syntax

class ToggleTablesShowingStatusIntent(private val isShown: Boolean) {
    suspend operator fun invoke(syntax: Syntax<State, SideEffect>) {
        // 显示时先延迟一秒再更新状态
        if (isShown) delay(1000)
        syntax.reduce { state.copy(isTablesShown = isShown) }
    }
}
