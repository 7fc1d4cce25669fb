/*
 * Orbit reducer that hides the clear-cart dialog, copying every other state field unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 关闭清空购物车对话框
 */
internal suspend fun Syntax<MainContract.State, MainContract.SideEffect>.dismissClearDialog() =
    reduce {
        state.copy(showClearCartDialog = false)
    }
