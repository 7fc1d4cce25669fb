/*
 * Orbit reducer that stores the intent's value as newPasswordConfirm; the intent must be
 * OnNewPasswordConfirmChange, or the cast throws ClassCastException.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.passwordConfirmChangeState(intent: MemberContract.Intent) =
    reduce {
        state.copy(newPasswordConfirm = (intent as MemberContract.Intent.OnNewPasswordConfirmChange).value)
    }
