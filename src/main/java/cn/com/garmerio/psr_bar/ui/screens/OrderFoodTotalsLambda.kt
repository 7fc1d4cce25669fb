/*
 * Captures a modifier, three lists, a flag, a map, six callbacks and three integers as a
 * (Composer, Int) -> Unit block for Compose. Running it hands the whole set to orderFoodTotals.
 * Nothing is computed or checked here, so empty lists or maps reach the callee as they are.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

private class OrderFoodTotalsLambda(
    private val modifier: Modifier,
    private val first: List<Any>,
    private val second: List<Any>,
    private val third: List<Any>,
    private val flag: Boolean,
    private val map: Map<Any, Any>,
    private val onAction1: (Any) -> Any,
    private val onAction2: (Any) -> Any,
    private val onAction3: (Any) -> Any,
    private val onAction4: (Any) -> Any,
    private val onAction5: (Any) -> Any,
    private val onAction6: (Any) -> Any,
    private val value1: Int,
    private val value2: Int,
    private val value3: Int
) : (Composer, Int) -> Unit {
    /**
     * The composer and the changed flags are the only values that come from the call rather than
     * from construction.
     */
    override fun invoke(composer: Composer, changed: Int) {
        orderFoodTotals(
            modifier = modifier, first = first, second = second, third = third,
            flag = flag, map = map, onAction1 = onAction1, onAction2 = onAction2,
            onAction3 = onAction3, onAction4 = onAction4, onAction5 = onAction5,
            onAction6 = onAction6, value1 = value1, value2 = value2, value3 = value3,
            composer = composer, changed = changed
        )
    }
}
