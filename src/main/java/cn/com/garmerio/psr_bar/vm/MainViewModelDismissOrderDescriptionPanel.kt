/*
 * Orbit reducer that hides the order description panel, copying every other state field unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 关闭输入订单描述
 */
internal suspend fun Syntax<MainContract.State, MainContract.SideEffect>.dismissOrderDescriptionPanel() =
    reduce {
        state.copy(showOrderDescriptionPanel = false)
    }
