/*
 * Opens the order description panel and stores the given description IDs in one reduce, so both
 * change together.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend inline fun Syntax<MainContract.State, MainContract.SideEffect>.showOrderDescriptionPanel(
    descriptionIds: List<Int>,
) {
    reduce {
        state.copy(
            displayOrderDescriptionPanel = true,
            orderDescriptionIds = descriptionIds,
        )
    }
}
