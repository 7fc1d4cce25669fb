/*
 * Orbit reducer that hides the exit dialog, copying every other state field unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 关闭退出应用对话框
 */
internal suspend fun Syntax<MainContract.State, MainContract.SideEffect>.dismissExitDialog() =
    reduce {
        state.copy(isExitDialogShow = false)
    }
