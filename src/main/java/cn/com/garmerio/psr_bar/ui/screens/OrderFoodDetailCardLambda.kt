/*
 * Holds everything orderFoodDetailCard needs as one composable block: the view model, a modifier,
 * the order with its details, two lists, a flag, six callbacks, a map, a no-argument event and
 * three integers. Invoking it forwards each value by name, so the call does not depend on the
 * order of the constructor parameters.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.vm.OrderFoodViewModel

private class OrderFoodDetailCardLambda(
    private val viewModel: OrderFoodViewModel,
    private val modifier: Modifier,
    private val details: Order.WithDetails,
    private val first: List<Any>,
    private val second: List<Any>,
    private val flag: Boolean,
    private val onAction1: (Any) -> Any,
    private val onAction2: (Any) -> Any,
    private val onAction3: (Any) -> Any,
    private val onAction4: (Any) -> Any,
    private val onAction5: (Any) -> Any,
    private val onAction6: (Any) -> Any,
    private val map: Map<Any, Any>,
    private val onEvent: () -> Any,
    private val value1: Int,
    private val value2: Int,
    private val value3: Int
) : (Composer, Int) -> Unit {
    /**
     * The composer and changed flags are added last and passed through as received.
     */
    override fun invoke(composer: Composer, changed: Int) {
        orderFoodDetailCard(
            viewModel = viewModel, modifier = modifier, details = details,
            first = first, second = second, flag = flag,
            onAction1 = onAction1, onAction2 = onAction2, onAction3 = onAction3,
            onAction4 = onAction4, onAction5 = onAction5, onAction6 = onAction6,
            map = map, onEvent = onEvent, value1 = value1, value2 = value2,
            value3 = value3, composer = composer, changed = changed
        )
    }
}
