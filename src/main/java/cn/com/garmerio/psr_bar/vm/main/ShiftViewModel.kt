/*
 * Drives the shift-handover screen: intents load a shift summary and confirm the handover through
 * ShiftRepo. Both update state flags and report failures as side effects. A successful confirm
 * only stores the bill reply and arms needNavigateLogin. The UI must then print and call
 * onPrintDone, which returns to Login and marks the user logged out.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.network.repo.ShiftRepo
import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch

class ShiftViewModel : BaseViewModel<ShiftContract.State, ShiftContract.Intent, ShiftContract.SideEffect>() {

    override fun initialState(): ShiftContract.State = ShiftContract.State.initial()

    override fun handleIntents(intent: ShiftContract.Intent): Job = when (intent) {
        is ShiftContract.Intent.LoadSummary -> loadSummary()
        is ShiftContract.Intent.Confirm     -> confirm(intent.handoverCash, intent.keepCash)
    }

    private fun loadSummary(): Job = intent {
        reduce { state.copy(isLoading = true) }

        ShiftRepo.getShiftSummary()
            .catch { e ->
                reduce { state.copy(isLoading = false) }
                // catch covers exceptions thrown by the flow, while onFailure below covers failed
                // Results. Both clear isLoading so the loading state never sticks.
                postSideEffect(ShiftContract.SideEffect.ShowError(e))
            }
            .collect { result ->
                result.onSuccess { reduce { state.copy(isLoading = false, summary = it) } }
                result.onFailure { e ->
                    reduce { state.copy(isLoading = false) }
                    postSideEffect(ShiftContract.SideEffect.ShowError(e))
                }
            }
    }

    private fun confirm(handoverCash: Double?, keepCash: Double?): Job = intent {
        // Drops a second confirm while one is in flight. Every outcome resets isConfirming, so a
        // retry is possible.
        if (state.isConfirming) return@intent
        reduce { state.copy(isConfirming = true) }

        ShiftRepo.confirmShift(handoverCash, keepCash)
            .catch {
                reduce { state.copy(isConfirming = false) }
                postSideEffect(ShiftContract.SideEffect.ShowToast("交班失败，请重试", ToastType.ERROR))
            }
            .collect { result ->
                result.onSuccess {
                    // needNavigateLogin is what lets onPrintDone act; without it that call does
                    // nothing.
                    reduce { state.copy(isConfirming = false, confirmedBill = it, needNavigateLogin = true) }
                    postSideEffect(ShiftContract.SideEffect.OnShiftConfirmed)
                    // 不在这里清凭证、不跳转，等打印完成（onPrintDone）再跳
                }
                result.onFailure {
                    reduce { state.copy(isConfirming = false) }
                    postSideEffect(ShiftContract.SideEffect.ShowToast("交班失败，请重试", ToastType.ERROR))
                }
            }
    }

    /** 打印闪票完成 / 关闭后由 UI 调用：清凭证，跳回登录 */
    fun onPrintDone(): Job = intent {
        // onPrintDone does nothing unless a confirm succeeded. Clearing the flag first stops a
        // repeated call from navigating twice.
        if (!state.needNavigateLogin) return@intent

        reduce { state.copy(needNavigateLogin = false) }

        // Navigation runs on the main dispatcher, clearing the back stack before pushing the Login
        // route.
        withContext(Dispatchers.Main) {
            MainNav.backToStartInclusive()
            MainNav.navigate(MainDestination.Login.route)
            LocalSettingUtils.setLoginStatus(false)
        }
    }

    /**
     * Goes through setIntent, so a refresh follows the same handleIntents path as the first load.
     */
    fun refresh() = setIntent(ShiftContract.Intent.LoadSummary)
}
