/*
 * Shows or hides the table list, and always resets the table and order selection and empties the
 * orders.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.delay
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 切换桌台显示状态
 */
internal suspend fun Syntax<ChangingTableContract.State, ChangingTableContract.SideEffect>.toggleTablesShowingStatus(
    isShown: Boolean
) {
    // Showing waits one second first, while hiding happens at once.
    if (isShown) {
        delay(1000)
    }
    reduce {
        state.copy(
            isTablesShown = isShown,
            activeTableIndex = -1,
            activeOrderIndex = -1,
            orders = listOf()
        )
    }
}
