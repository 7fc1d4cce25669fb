/*
 * Drives the login screen by turning each intent into a new immutable state, or into an error side
 * effect, through a private handler run inside intent. The credential flow checks the phone and
 * password locally, calls StaffRepo.login, saves the returned staff info and clears the inputs.
 * loadStaffs fills a picker list, and onStaffSelected maps picker positions back to it. Every
 * handler that loads data sets isLoading when its flow starts and clears it on each outcome, while
 * alerts share one list that setAutoRemoveAlert fills and empties.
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
     * The Login intent goes to login(), which only increments switchLanguage like switchLanguage()
     * does, while the Init intent runs the credential check and network login.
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
        reduce { state.copy(switchLanguage = state.switchLanguage + 1) }
    }

    private fun checkStaffInfo() = intent {
        reduce {
            state.copy(needStaffInfo = !LocalSettingUtils.hasStaffInfo())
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
                            needStaffInfo = false,
                            staffPhone = "",
                            staffPassword = ""
                        )
                    }
                }
                // After a success, exceptionOrNull is null, so this returns before the error alert
                // and the second reduce.
                val error = result.exceptionOrNull() ?: return@collect
                // The error code is carried in the message of the cause; 20910 means wrong phone number or password
                if (error.cause!!.message!!.toInt() == 20910) {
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
     * apply adds to the existing alert list in place and copy passes on that same list, so
     * concurrent alerts share it, and removeFirst drops the oldest entry once duration
     * milliseconds have passed.
     */
    private fun setAutoRemoveAlert(text: String, duration: Long = 6000L) = intent {
        reduce { state.copy(alert = state.alert.apply { add(text) }) }
        delay(duration)
        reduce {
            state.copy(alert = state.alert.apply { removeFirst() })
        }
    }

    private fun onStaffPhoneChanged(newStr: String) = intent {
        reduce { state.copy(staffPhone = newStr) }
    }

    private fun onStaffPasswordChanged(newStr: String) = intent {
        reduce { state.copy(staffPassword = newStr) }
    }

    private fun onInputFocusChanged(no: Int) = intent {
        reduce { state.copy(currentInputNo = no) }
    }

    private fun loadStaffs() = intent {
        StaffRepo.getStaffs()
            .onStart {
                reduce { state.copy(isLoading = true) }
            }
            .catch { error ->
                reduce { state.copy(isLoading = false) }
                postSideEffect(LoginContract.SideEffect.ShowError(error))
            }
            .collect { result ->
                result.onSuccess {
                    // Index 0 of staffs is always a placeholder entry, followed by one name per
                    // staff, and a null staff list gives a one-entry list. The selection is reset
                    // to -1 on every reload.
                    reduce {
                        state.copy(
                            isLoading = false,
                            selectedStaffNo = -1,
                            staffs = it.staffs?.let { list ->
                                mutableListOf("请输入手机号", *list.map { staff -> staff?.name }.toTypedArray())
                            } ?: mutableListOf("暂无人员信息")
                        )
                    }
                }
            }
    }

    private fun onStaffSelected(index: Int) = intent {
        // Subtracting one skips the placeholder at position 0, so index 3 selects staff 2 and
        // picking the placeholder gives -1. The typed phone is cleared.
        reduce { state.copy(staffPhone = "", selectedStaffNo = index - 1) }
    }

    private fun switchLanguage() = intent {
        // Only the change of this counter carries meaning, so each call gives observers a new
        // value to react to.
        reduce { state.copy(switchLanguage = state.switchLanguage + 1) }
    }
}
