/*
 * Shows or hides the foods. Hiding takes effect at once, while showing waits a second
 * first.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.delay
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>.toggleFoodsShowingStatusReducer(
    isShown: Boolean
) {
    // 显示前先等待一秒再更新状态
    if (isShown) {
        delay(1000)
    }

    reduce {
        state.copy(
            isFoodsShown = isShown
        )
    }
}
