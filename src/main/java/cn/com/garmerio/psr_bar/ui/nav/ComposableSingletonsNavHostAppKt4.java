/*
 * Shows OrderFoodScreen as a destination's content. The scope and back-stack entry are passed in
 * but never read, and trace events surround the call only while tracing is active.
 */
package cn.com.garmerio.psr_bar.ui.nav;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.navigation.NavBackStackEntry;

import cn.com.garmerio.psr_bar.ui.screens.OrderFoodScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

final class ComposableSingletonsNavHostAppKt4
        implements Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> {
    public static final ComposableSingletonsNavHostAppKt4 INSTANCE = new ComposableSingletonsNavHostAppKt4();

    @Override
    public Unit invoke(AnimatedContentScope $this$composable, NavBackStackEntry it, Composer $composer,
            Integer $changed) {
        if (ComposerKt.isTraceInProgress()) {
            // This is the same key that lambda_4 in ComposableSingletons$NavHostAppKt passes when
            // it wraps this body.
            ComposerKt.traceEventStart(-1010073979, $changed, -1,
                    "cn.com.garmerio.psr_bar.ui.nav.ComposableSingletons$NavHostAppKt.lambda-4.<anonymous> (NavHostApp.kt:34)");
        }
        // Mask 1 flags the first parameter as defaulted, so OrderFoodScreen falls back to its own
        // default rather than the null.
        OrderFoodScreenKt.OrderFoodScreen(null, $composer, 0, 1);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
