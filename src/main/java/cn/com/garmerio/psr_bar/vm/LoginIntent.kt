/*
 * Checks the entered password, then runs the StaffRepo login flow. LoginContract handles the start
 * and failure hooks, and LoginCollector handles each emitted Result.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.network.repo.StaffRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<LoginContract.State, LoginContract.SideEffect>.login() {
    // A 3-character password returns here with a toast and no network call.
    if (state.staffPassword.length < 4) {
        postSideEffect(LoginContract.SideEffect.ShowToast("密码不能少于4位字符"))
        return
    }


    StaffRepo.login(state.staffPhone, state.staffPassword)
        .onStart { LoginContract.loginOnStart(this@login) }
        .catch {
            LoginContract.loginCatch(this@login, it)
        }
        .collect(LoginCollector(this))
}
