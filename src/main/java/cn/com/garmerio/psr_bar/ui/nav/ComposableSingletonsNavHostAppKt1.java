/*
 * Shows LoginScreen as a destination's content. The animation scope and back-stack entry are
 * ignored, and Compose trace events wrap the call only while tracing is on.
 */
package cn.com.garmerio.psr_bar.ui.nav;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.navigation.NavBackStackEntry;

import cn.com.garmerio.psr_bar.ui.screens.LoginScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

final class ComposableSingletonsNavHostAppKt1
        implements Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> {
    public static final ComposableSingletonsNavHostAppKt1 INSTANCE = new ComposableSingletonsNavHostAppKt1();

    @Override
    public Unit invoke(AnimatedContentScope $this$composable, NavBackStackEntry it, Composer $composer,
            Integer $changed) {
        if (ComposerKt.isTraceInProgress()) {
            // This key is the same one lambda_1 in ComposableSingletons$NavHostAppKt registers
            // this body under.
            ComposerKt.traceEventStart(313192094, $changed, -1,
                    "cn.com.garmerio.psr_bar.ui.nav.ComposableSingletons$NavHostAppKt.lambda-1.<anonymous> (NavHostApp.kt:23)");
        }
        // Mask 1 marks the first parameter as defaulted, so the screen uses its own default
        // instead of the null.
        LoginScreenKt.LoginScreen(null, $composer, 0, 1);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
