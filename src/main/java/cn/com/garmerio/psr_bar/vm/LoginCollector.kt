/*
 * Receives each login Result from the repository flow and turns it into state changes and side
 * effects on the shared Orbit syntax. On success it stores the staff and the login flag in local
 * settings, clears the form, then runs the success hook on the main thread. On failure it picks a
 * toast from the parsed error code, resets the success flag and posts the error itself.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Staff
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.syntax.Syntax

internal class LoginCollector(private val syntax: Syntax<LoginContract.State, LoginContract.SideEffect>) :
    FlowCollector<Result<Staff>> {
    override suspend fun emit(value: Result<Staff>) {
        if (value.isSuccess) {
            value.getOrThrow().also {
                LocalSettingUtils.setStaffInfo(it)
                LocalSettingUtils.setLoginStatus(true)
                syntax.reduce {
                    state.copy(
                        isLoading = false,
                        staffPhone = "",
                        staffPassword = ""
                    )
                }

                // The success hook runs on Dispatchers.Main only after the settings and state have
                // been updated.
                withContext(Dispatchers.Main) {
                    LoginContract.loginSuccessMain()
                }
            }
        } else {
            value.exceptionOrNull()?.let { th ->
                // The cause message carries the server error code
                when (th.cause?.message?.toIntOrNull()) {
                    // Only code 20910 gets its own toast, and every other parsed code falls to the
                    // generic one.
                    20910 -> syntax.postSideEffect(
                        LoginContract.SideEffect.ShowToast("手机号或密码错误")
                    )
                    else -> syntax.postSideEffect(
                        LoginContract.SideEffect.ShowToast("未知错误")
                    )
                }

                syntax.reduce {
                    state.copy(isLoading = false)
                }

                syntax.postSideEffect(LoginContract.SideEffect.ShowError(th))
            }
        }
    }
}
