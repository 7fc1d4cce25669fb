/*
 * Broadcasts the ids of changed tables to collectors; emit ignores ids of zero or less and uses
 * tryEmit, which never suspends, with 64 buffered slots.
 */
package cn.com.garmerio.psr_bar.utils

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object TableStatusBus {
    private val _tableStatusChanged = MutableSharedFlow<Int>(extraBufferCapacity = 64)
    val tableStatusChanged: SharedFlow<Int> = _tableStatusChanged

    fun emit(tableId: Int) {
        if (tableId > 0) {
            _tableStatusChanged.tryEmit(tableId)
        }
    }
}
