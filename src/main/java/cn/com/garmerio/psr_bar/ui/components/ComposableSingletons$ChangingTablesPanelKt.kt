/*
 * Holds two composable lambdas that each draw an 8 dp horizontal Spacer in a LazyItemScope. They
 * are built once as object-level values, so every composition reuses the same instances instead of
 * allocating new lambdas.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ChangingTablesPanelComposableSingletons {
    /**
     * Untracked, because the block reads no state and so never needs recomposing. A width change
     * here reaches every caller of this value.
     */
    internal val lambda_1 = composableLambdaInstance(
        key = -121264510,
        tracked = false,
        block = @Composable fun LazyItemScope.() {
            Spacer(Modifier.width(8.dp))
        }
    ) as @Composable LazyItemScope.() -> Unit

    /**
     * Draws the same spacer as lambda_1 but is a separate instance with its own key, so either can
     * change without affecting the other.
     */
    internal val lambda_2 = composableLambdaInstance(
        key = -178820678,
        tracked = false,
        block = @Composable fun LazyItemScope.() {
            Spacer(Modifier.width(8.dp))
        }
    ) as @Composable LazyItemScope.() -> Unit
}
