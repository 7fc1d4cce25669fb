/*
 * Flags the customer gift load as started by setting isCustomerGiftSearchLoading; the collector argument, which
 * matches a flow onStart action, goes unused.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.CustomerGift
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 加载开始处理
 */
class CustomerGiftLoading(
    private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>
) {
    suspend operator fun invoke(collector: FlowCollector<Result<CustomerGift>>) {
        syntax.reduce { state.copy(isCustomerGiftSearchLoading = true) }
    }

}
