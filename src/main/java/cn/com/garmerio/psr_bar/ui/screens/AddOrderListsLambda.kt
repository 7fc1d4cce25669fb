/*
 * Packs three lists, a flag, a map and six callbacks into a LazyListScope content block, with
 * every value fixed when the block is built.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.foundation.lazy.LazyListScope

private class AddOrderListsLambda(
    private val first: List<Any>,
    private val second: List<Any>,
    private val third: List<Any>,
    private val flag: Boolean,
    private val onAction1: (Any) -> Any,
    private val onAction2: (Any) -> Any,
    private val onAction3: (Any) -> Any,
    private val map: Map<Any, Any>,
    private val onAction4: (Any) -> Any,
    private val onAction5: (Any) -> Any,
    private val onAction6: (Any) -> Any
) : (LazyListScope) -> Unit {
    /**
     * The lazy list calls this when it lays out its items. It leaves all the work to addOrderLists
     * and passes the scope it was given as the last argument.
     */
    override fun invoke(scope: LazyListScope) {
        addOrderLists(
            first = first, second = second, third = third, flag = flag,
            onAction1 = onAction1, onAction2 = onAction2, onAction3 = onAction3,
            map = map, onAction4 = onAction4, onAction5 = onAction5, onAction6 = onAction6,
            scope = scope
        )
    }
}
