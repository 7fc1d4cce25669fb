/*
 * Hides the description panel and replaces the order descriptions with the confirmed list, which
 * onFoodQuantityPanelConfirm clears when the order has no lines.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.SimpleData
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>.onOrderDescriptionPanelConfirm(
    simpleDescriptions: List<SimpleData>
) {
    reduce {
        state.copy(isOrderDescriptionPanelShown = false, orderDescriptions = simpleDescriptions)
    }
}
