/*
 * Collects description results into a reference the caller reads after collection ends, and each
 * emission overwrites the previous one.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Description
import kotlinx.coroutines.flow.FlowCollector
import kotlin.Result
import kotlin.jvm.internal.Ref

internal class LoadFoodDescriptionsCollector(
    private val list: Ref.ObjectRef<List<Description>>,
) : FlowCollector<Result<List<Description>>> {

    override suspend fun emit(value: Result<List<Description>>) {
        // A failure result rethrows its exception, which aborts the collect.
        list.element = value.getOrThrow()
    }
}
