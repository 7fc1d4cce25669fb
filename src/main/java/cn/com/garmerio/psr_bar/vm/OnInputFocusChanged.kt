package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * Records which input field has focus by storing its index as activeInputNo.
 */
internal suspend fun Syntax<LoginContract.State, LoginContract.SideEffect>.onInputFocusChanged(no: Int) =
    reduce {
        state.copy(activeInputNo = no)
    }
