/*
 * Shows MainScreen as a destination's content. The scope and back-stack entry go unused, and trace
 * start and end events are emitted only when a trace is in progress.
 */
package cn.com.garmerio.psr_bar.ui.nav;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.navigation.NavBackStackEntry;

import cn.com.garmerio.psr_bar.ui.screens.MainScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

final class ComposableSingletonsNavHostAppKt2
        implements Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> {
    public static final ComposableSingletonsNavHostAppKt2 INSTANCE = new ComposableSingletonsNavHostAppKt2();

    @Override
    public Unit invoke(AnimatedContentScope $this$composable, NavBackStackEntry it, Composer $composer,
            Integer $changed) {
        if (ComposerKt.isTraceInProgress()) {
            // This key matches the one lambda_2 in ComposableSingletons$NavHostAppKt uses to wrap
            // this body.
            ComposerKt.traceEventStart(-86906553, $changed, -1,
                    "cn.com.garmerio.psr_bar.ui.nav.ComposableSingletons$NavHostAppKt.lambda-2.<anonymous> (NavHostApp.kt:26)");
        }
        // With mask 1, the first parameter counts as defaulted, so the null passed here is
        // replaced by MainScreen's default.
        MainScreenKt.MainScreen(null, $composer, 0, 1);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
