/*
 * Ends a failed load: one reduce sets isLoading back to false, then the throwable is posted as a
 * ShowError side effect.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.BatchOrderContract.SideEffect
import cn.com.garmerio.psr_bar.vm.BatchOrderContract.State
import org.orbitmvi.orbit.syntax.Syntax

    /**
     * 显示加载异常
     */
    internal suspend fun Syntax<State, SideEffect>.showLoadError(e: Throwable) {
        reduce {
            state.copy(
                isLoading = false
            )
        }
        // Posted after the reduce, so a collector handling the error already finds isLoading false
        // in state.
        postSideEffect(SideEffect.ShowError(e))
    }
