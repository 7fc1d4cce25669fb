/*
 * Bundles the view model, the contract state, a flag, eight callbacks and three integers into a
 * composable block of shape (Composer, Int) -> Unit. When Compose runs it, every captured value is
 * forwarded by name to orderFoodBody. All fields are fixed at construction, so showing a newer
 * state needs a new instance.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.runtime.Composer
import cn.com.garmerio.psr_bar.vm.OrderFoodContract
import cn.com.garmerio.psr_bar.vm.OrderFoodViewModel

private class OrderFoodBodyLambda(
    private val viewModel: OrderFoodViewModel,
    private val flag: Boolean,
    private val onAction1: (Any) -> Any,
    private val onAction2: (Any) -> Any,
    private val onAction3: (Any) -> Any,
    private val onAction4: (Any) -> Any,
    private val onAction5: (Any) -> Any,
    private val onAction6: (Any) -> Any,
    private val onAction7: (Any) -> Any,
    private val onAction8: (Any) -> Any,
    private val state: OrderFoodContract.State,
    private val value1: Int,
    private val value2: Int,
    private val value3: Int
) : (Composer, Int) -> Unit {
    /**
     * The composer and the caller's changed flags go through untouched, after all the captured
     * values.
     */
    override fun invoke(composer: Composer, changed: Int) {
        orderFoodBody(
            viewModel = viewModel, flag = flag,
            onAction1 = onAction1, onAction2 = onAction2, onAction3 = onAction3,
            onAction4 = onAction4, onAction5 = onAction5, onAction6 = onAction6,
            onAction7 = onAction7, onAction8 = onAction8, state = state,
            value1 = value1, value2 = value2, value3 = value3,
            composer = composer, changed = changed
        )
    }
}
