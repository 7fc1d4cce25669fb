/*
 * Logs each edited phone string at debug level, then stores it in state for the login call.
 */
package cn.com.garmerio.psr_bar.vm

import com.blankj.utilcode.util.LogUtils
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<LoginContract.State, LoginContract.SideEffect>.onStaffPhoneChanged(
    newStr: String
) = kotlin.run {
    LogUtils.d("onStaffPhoneChanged", newStr)
    reduce {
        state.copy(staffPhone = newStr)
    }
}
