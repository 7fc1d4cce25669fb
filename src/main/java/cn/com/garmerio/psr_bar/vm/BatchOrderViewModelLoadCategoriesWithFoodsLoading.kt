/*
 * Marks loading as started by setting isLoading to true in one reduce; loaded data and other
 * fields are left untouched.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.BatchOrderContract.SideEffect
import cn.com.garmerio.psr_bar.vm.BatchOrderContract.State
import org.orbitmvi.orbit.syntax.Syntax

    /**
     * 开始加载
     */
    internal suspend fun Syntax<State, SideEffect>.startLoading() {
        reduce {
            state.copy(
                isLoading = true
            )
        }
    }
