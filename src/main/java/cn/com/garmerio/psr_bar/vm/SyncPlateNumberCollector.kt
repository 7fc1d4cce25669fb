/*
 * A flow collector that casts each emitted value to Result<Int> and writes it into a shared
 * reference, so the last emission wins.
 */
package cn.com.garmerio.psr_bar.vm

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class SyncPlateNumberCollector<T>(
    private val syncResult: Ref.ObjectRef<Result<Int>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        syncResult.element = value as Result<Int>
    }
}
