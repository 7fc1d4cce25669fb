/*
 * Provides six stateless composable lambdas for a RowScope, each rendering one arrow label at 18
 * sp. They are created once as object-level values, so every composition reuses the same instance.
 * The "<<" and ">>" labels each appear twice under distinct keys, so each use keeps its own
 * instance. The object has a name of its own, apart from the ComposableSingletons class that the
 * Compose compiler generates for DatePickers.kt.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.sp

object DatePickersArrowLabels {
    /**
     * Untracked, because the text is a constant and nothing read here can trigger recomposition.
     */
    internal val lambda_1 = composableLambdaInstance(
        key = -120899801,
        tracked = false,
        block = @Composable fun RowScope.() {
            Text("<<", fontSize = 18.sp)
        }
    ) as @Composable RowScope.() -> Unit

    internal val lambda_2 = composableLambdaInstance(
        key = 1789700830,
        tracked = false,
        block = @Composable fun RowScope.() {
            Text("<", fontSize = 18.sp)
        }
    ) as @Composable RowScope.() -> Unit

    internal val lambda_3 = composableLambdaInstance(
        key = 1413867359,
        tracked = false,
        block = @Composable fun RowScope.() {
            Text(">", fontSize = 18.sp)
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * The size is repeated per lambda rather than shared, so a new font size must be set in all
     * six.
     */
    internal val lambda_4 = composableLambdaInstance(
        key = 1038033888,
        tracked = false,
        block = @Composable fun RowScope.() {
            Text(">>", fontSize = 18.sp)
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * Repeats lambda_1's text under another key; editing this one leaves lambda_1 unchanged.
     */
    internal val lambda_5 = composableLambdaInstance(
        key = 594746014,
        tracked = false,
        block = @Composable fun RowScope.() {
            Text("<<", fontSize = 18.sp)
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * The duplicate of lambda_4: both render ">>" at 18 sp as independent instances.
     */
    internal val lambda_6 = composableLambdaInstance(
        key = -581777913,
        tracked = false,
        block = @Composable fun RowScope.() {
            Text(">>", fontSize = 18.sp)
        }
    ) as @Composable RowScope.() -> Unit
}
