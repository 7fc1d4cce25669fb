/*
 * Shows CheckoutScreen as a destination's content. It does not read the animation scope or
 * back-stack entry, and it brackets the call with trace events only while tracing runs.
 */
package cn.com.garmerio.psr_bar.ui.nav;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.navigation.NavBackStackEntry;

import cn.com.garmerio.psr_bar.ui.screens.CheckoutScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

final class ComposableSingletonsNavHostAppKt3
        implements Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> {
    public static final ComposableSingletonsNavHostAppKt3 INSTANCE = new ComposableSingletonsNavHostAppKt3();

    @Override
    public Unit invoke(AnimatedContentScope $this$composable, NavBackStackEntry it, Composer $composer,
            Integer $changed) {
        if (ComposerKt.isTraceInProgress()) {
            // This number pairs the body with lambda_3 in ComposableSingletons$NavHostAppKt, which
            // registers it under the same key.
            ComposerKt.traceEventStart(1598993382, $changed, -1,
                    "cn.com.garmerio.psr_bar.ui.nav.ComposableSingletons$NavHostAppKt.lambda-3.<anonymous> (NavHostApp.kt:30)");
        }
        // Mask 3 is binary 11, so both of the first two parameters count as defaulted and neither
        // null is used.
        CheckoutScreenKt.CheckoutScreen(null, null, $composer, 0, 3);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
