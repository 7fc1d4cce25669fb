/*
 * Puts the customer gift state into loading when invoked. It never emits to the collector it
 * receives and only sets isLoading to true through the syntax.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.CustomerGift
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 创建开始时进入加载状态
 */
internal class CreateCustomerGiftStart
/**
 * 创建实例
 * @param syntax
 */(
    /**
     * Syntax<State, SideEffect>
     */
    private val syntax: Syntax<State, SideEffect>
) : suspend (FlowCollector<Result<CustomerGift>>) -> Unit {
    // The flag stays true until a later step sets isLoading back to false, such as a result
    // collector or an error handler.
    override suspend operator fun invoke(collector: FlowCollector<Result<CustomerGift>>) {
        syntax.reduce {
            state.copy(
                isLoading = true
            )
        }
    }
}
