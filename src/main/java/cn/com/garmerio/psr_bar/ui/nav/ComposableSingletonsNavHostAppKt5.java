/*
 * Shows BatchOrderScreen as a destination's content. The animation scope and back-stack entry are
 * left unused, and trace events bracket the call only when a trace is running.
 */
package cn.com.garmerio.psr_bar.ui.nav;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.navigation.NavBackStackEntry;

import cn.com.garmerio.psr_bar.ui.screens.BatchOrderScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

final class ComposableSingletonsNavHostAppKt5
        implements Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> {
    public static final ComposableSingletonsNavHostAppKt5 INSTANCE = new ComposableSingletonsNavHostAppKt5();

    @Override
    public Unit invoke(AnimatedContentScope $this$composable, NavBackStackEntry it, Composer $composer,
            Integer $changed) {
        if (ComposerKt.isTraceInProgress()) {
            // lambda_5 in ComposableSingletons$NavHostAppKt wraps this body under this same key.
            ComposerKt.traceEventStart(675825956, $changed, -1,
                    "cn.com.garmerio.psr_bar.ui.nav.ComposableSingletons$NavHostAppKt.lambda-5.<anonymous> (NavHostApp.kt:38)");
        }
        // Mask 1 marks the first parameter as defaulted, so the null is dropped and
        // BatchOrderScreen applies its default value.
        BatchOrderScreenKt.BatchOrderScreen(null, $composer, 0, 1);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
