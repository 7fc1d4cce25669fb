/*
 * Stores each emitted description list into the shared reference; a failed result throws, which
 * ends the collection with that error.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Description
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class FoodDescriptionsCollector(private val list: Ref.ObjectRef<List<Description>>) :
    FlowCollector<Result<List<Description>>> {
    override suspend fun emit(value: Result<List<Description>>) {
        list.element = value.getOrThrow()
    }
}
