/*
 * Captures a modifier, two lists, a flag, three callbacks and an integer as a composable block
 * that calls orderFoodColumn with them.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

private class OrderFoodColumnLambda(
    private val modifier: Modifier,
    private val items: List<Any>,
    private val extras: List<Any>,
    private val flag: Boolean,
    private val onAction1: (Any) -> Any,
    private val onAction2: (Any) -> Any,
    private val onAction3: (Any) -> Any,
    private val value: Int
) : (Composer, Int) -> Unit {
    /**
     * Only the composer and the changed flags come from the caller, and they are passed on exactly
     * as received.
     */
    override fun invoke(composer: Composer, changed: Int) {
        orderFoodColumn(
            modifier = modifier, items = items, extras = extras, flag = flag,
            onAction1 = onAction1, onAction2 = onAction2, onAction3 = onAction3,
            value = value, composer = composer, changed = changed
        )
    }
}
