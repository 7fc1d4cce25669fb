/*
 * Provides six stateless composable lambdas for a RowScope, each rendering one arrow label at 18
 * sp. They are created once as object-level values, so every composition reuses the same instance.
 * The "<<" and ">>" labels each appear twice, so each use keeps its own instance. Each is a plain
 * composable lambda, which the Compose compiler already keeps as a singleton (wrapped once more in
 * composableLambdaInstance, it failed when invoked). The object has a name of its own, apart from
 * the ComposableSingletons class that the Compose compiler generates for DatePickers.kt.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object DatePickersArrowLabels {
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text("<<", fontSize = 18.sp)
    }

    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text("<", fontSize = 18.sp)
    }

    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Text(">", fontSize = 18.sp)
    }

    /**
     * The size is repeated per lambda rather than shared, so a new font size must be set in all
     * six.
     */
    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Text(">>", fontSize = 18.sp)
    }

    /**
     * Repeats lambda_1's text as another value; editing this one leaves lambda_1 unchanged.
     */
    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Text("<<", fontSize = 18.sp)
    }

    /**
     * The duplicate of lambda_4: both render ">>" at 18 sp as independent instances.
     */
    internal val lambda_6: @Composable RowScope.() -> Unit = {
        Text(">>", fontSize = 18.sp)
    }
}
