/*
 * Handles the result of creating a customer gift through the Orbit syntax it was built with. On
 * success it clears loading, selects the new gift and closes the create dialog. It then shows a success toast and asks the view model to reload the gift list with true.
 * On failure it clears loading and posts the exception as ShowError. It follows the same path as
 * the recharge collector, but uses a different dialog flag, a toast without an amount and a list
 * reload.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.CustomerGift
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 创建结果收集器
 */
internal class CreateCustomerGiftCollector
/**
 * 创建实例
 *
 * @param syntax Syntax<State, SideEffect>
 */(
    /**
     * Syntax<State, SideEffect>
     */
    private val syntax: Syntax<State, SideEffect>,
    /**
     * CustomerGiftViewModel
     */
    private val model: CustomerGiftViewModel
) : FlowCollector<Result<CustomerGift>> {

    override suspend fun emit(value: Result<CustomerGift>) {
        val e = value.exceptionOrNull()
        if (e == null) {
            // exceptionOrNull returned null, so the Result is a success and getOrThrow returns the
            // value without throwing.
            val g = value.getOrThrow()
            syntax.reduce {
                state.copy(
                    isLoading = false,
                    selectedGift = g,
                    isCreateDialogShown = false,
                )
            }

            // 弹出信息
            syntax.postSideEffect(
                SideEffect.ShowToast(
                    LocalSettingUtils.appContext.getString(R.string.customer_gift_create_success),
                    ToastType.SUCCESS
                )
            )
            // 刷新数据
            model.loadCustomerGifts(true)
        } else {
            // The create dialog and its inputs keep their values on failure; only loading is reset
            // before the error is posted.
            syntax.reduce {
                state.copy(
                    isLoading = false,    // 错误状态
                )
            }

            syntax.postSideEffect(SideEffect.ShowError(e))
        }
    }
}
