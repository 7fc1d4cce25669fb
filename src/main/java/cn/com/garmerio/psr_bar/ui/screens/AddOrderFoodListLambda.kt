/*
 * Holds two lists, a flag and three callbacks together as one LazyListScope content block for a
 * lazy list.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.foundation.lazy.LazyListScope

private class AddOrderFoodListLambda(
    private val first: List<Any>,
    private val second: List<Any>,
    private val flag: Boolean,
    private val onAction1: (Any) -> Any,
    private val onAction2: (Any) -> Any,
    private val onAction3: (Any) -> Any
) : (LazyListScope) -> Unit {
    /**
     * Runs when the list builds its items, passing every captured value unchanged to
     * addOrderFoodList along with the scope it receives.
     */
    override fun invoke(scope: LazyListScope) {
        addOrderFoodList(
            first = first, second = second, flag = flag,
            onAction1 = onAction1, onAction2 = onAction2, onAction3 = onAction3,
            scope = scope
        )
    }
}
