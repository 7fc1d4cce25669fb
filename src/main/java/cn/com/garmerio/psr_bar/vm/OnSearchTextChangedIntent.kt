/*
 * Orbit intent whose invoke reduces the order state to a copy with searchText set to the
 * constructed value.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 意图：搜索文本变化
 */
internal class OnSearchTextChangedIntent(private val newValue: String) {
    suspend operator fun invoke(syntax: Syntax<OrderContract.State, OrderContract.SideEffect>) {
        syntax.reduce {
            state.copy(searchText = newValue)
        }
    }
}
