/*
 * Switches the side bar to the destination at index, keeping the shown item data and the current
 * index in step.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend inline fun Syntax<MainContract.State, MainContract.SideEffect>.sideBarItemClick(index: Int) {
    // Already on the selected destination
    if (index == state.curDestinationIndex) {
        return
    }

    // index must lie within sideBarDestinations, or the lookup throws.
    reduce {
        state.copy(
            curDestination = state.sideBarDestinations[index],
            curDestinationIndex = index,
        )
    }
}
