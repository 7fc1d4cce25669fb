/*
 * Drives the login screen by turning each intent into a new immutable state, or into an error side
 * effect, through a private handler run inside intent. The credential flow checks the phone and
 * password locally, calls StaffRepo.login, saves the returned staff info and clears the inputs.
 * loadStaffs fills the staff list, and onStaffSelected takes the chosen staff's name and phone
 * for the staff login. Every handler that loads data sets isLoading when its flow starts and
 * clears it on each outcome, while setAutoRemoveAlert shows one alert text for a while.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.network.repo.StaffRepo
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

class LoginViewModel : BaseViewModel<LoginContract.State, LoginContract.Intent, LoginContract.SideEffect>() {
    override fun initialState(): LoginContract.State =
            LoginContract.State.initial()

    /**
     * The Login intent goes to login(), which runs the staff login of LoginIntent.kt, while the
     * Init intent runs the credential check and network login.
     */
    override fun handleIntents(intent: LoginContract.Intent) = when (intent) {
        is LoginContract.Intent.CheckStaffInfo -> checkStaffInfo()
        is LoginContract.Intent.Init -> init()
        is LoginContract.Intent.Login -> login()
        is LoginContract.Intent.LoadStaffs -> loadStaffs()
        is LoginContract.Intent.OnStaffPhoneChanged -> onStaffPhoneChanged(intent.newValue)
        is LoginContract.Intent.OnStaffPasswordChanged -> onStaffPasswordChanged(intent.newValue)
        is LoginContract.Intent.OnInputFocusChanged -> onInputFocusChanged(intent.no)
        is LoginContract.Intent.OnStaffSelected -> onStaffSelected(intent.index)
        is LoginContract.Intent.SwitchLanguage -> switchLanguage()
    }

    private fun login() = intent {
        this.login()
    }

    private fun checkStaffInfo() = intent {
        reduce {
            state.copy(isNeedToInit = !LocalSettingUtils.hasStaffInfo())
        }
    }

    private fun init() = intent {
        // The checks run in order and stop at the first failure with a single alert, so phone
        // "13800000000" with password "123" passes the first two checks and fails only on length.
        if (state.staffPhone.isEmpty() || state.staffPassword.isEmpty()) {
            setAutoRemoveAlert("手机号或密码不能为空")
            return@intent
        }
        if (!RegexUtils.isMobileExact(state.staffPhone)) {
            setAutoRemoveAlert("手机号无效")
            return@intent
        }
        if (state.staffPassword.length < 4) {
            setAutoRemoveAlert("密码不能少于4位字符")
            return@intent
        }
        // Exceptions thrown by the flow reach catch, while a failed Result emitted by the flow is
        // handled in collect.
        StaffRepo.login(state.staffPhone, state.staffPassword)
            .onStart {
                reduce { state.copy(isLoading = true) }
            }
            .catch { error ->
                LogUtils.d("login error", error)
                reduce { state.copy(isLoading = false) }
                postSideEffect(LoginContract.SideEffect.ShowError(error))
            }
            .collect { result ->
                result.onSuccess {
                    LocalSettingUtils.setStaffInfo(it)
                    reduce {
                        state.copy(
                            isLoading = false,
                            isNeedToInit = false,
                            staffPhone = "",
                            staffPassword = ""
                        )
                    }
                }
                // After a success, exceptionOrNull is null, so this returns before the error alert
                // and the second reduce.
                val error = result.exceptionOrNull() ?: return@collect
                // The error code is carried in the message of the cause; 20910 means wrong phone number or password
                if (error.cause?.message?.toIntOrNull() == 20910) {
                    setAutoRemoveAlert("手机号或密码错误")
                } else {
                    setAutoRemoveAlert("未知错误")
                }
                // Both failure paths clear isLoading and post ShowError, so the screen sees the
                // error whichever way it arrived.
                reduce { state.copy(isLoading = false) }
                postSideEffect(LoginContract.SideEffect.ShowError(error))
            }
    }

    /**
     * Shows the alert text and clears it once duration milliseconds have passed.
     */
    private fun setAutoRemoveAlert(text: String, duration: Long = 6000L) = intent {
        reduce { state.copy(alertText = text) }
        delay(duration)
        reduce {
            state.copy(alertText = "")
        }
    }

    private fun onStaffPhoneChanged(newStr: String) = intent {
        reduce { state.copy(staffPhone = newStr) }
    }

    private fun onStaffPasswordChanged(newStr: String) = intent {
        reduce { state.copy(staffPassword = newStr) }
    }

    private fun onInputFocusChanged(no: Int) = intent {
        reduce { state.copy(activeInputNo = no) }
    }

    private fun loadStaffs() = intent {
        LoadStaffsBlock(this)
    }

    private fun onStaffSelected(index: Int) = intent {
        // The staff's name and phone are taken for the login and the typed password is cleared.
        this.onStaffSelected(index)
    }

    private fun switchLanguage() = intent {
        // Swaps the stored language tag between zh and ug and applies it.
        cn.com.garmerio.psr_bar.vm.switchLanguage()
    }
}
