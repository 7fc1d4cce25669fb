/*
 * Handles a failure while creating a customer gift. It receives a flow collector and a throwable,
 * ignores the collector and emits nothing. It clears the loading flag and then posts the throwable
 * as a ShowError side effect.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.CustomerGift
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 创建失败处理
 */
internal class CreateCustomerGiftError
/**
 * 创建实例
 *
 * @param syntax Syntax<State, SideEffect>
 */(
    /**
     * Syntax<State, SideEffect>
     */
    private val syntax: Syntax<State, SideEffect>
) : suspend (FlowCollector<Result<CustomerGift>>, Throwable) -> Unit {
    // Loading is cleared before the error is posted, so whatever handles ShowError sees a state
    // that is no longer loading.
    override suspend operator fun invoke(collector: FlowCollector<Result<CustomerGift>>, e: Throwable) {
        syntax.reduce {
            state.copy(
                isLoading = false    // 错误状态
            )
        }

        syntax.postSideEffect(SideEffect.ShowError(e))
    }
}
