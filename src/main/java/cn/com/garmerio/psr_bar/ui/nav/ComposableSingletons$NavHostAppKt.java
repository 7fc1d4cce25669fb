/*
 * Holds one shared composable lambda for each destination body: Login, Main, Checkout, OrderFood
 * and BatchOrder. Each static field wraps one body singleton with composableLambdaInstance, using
 * the same key that body passes to traceEventStart. The getters return these shared instances, so
 * callers reuse a single object for each body.
 */
package cn.com.garmerio.psr_bar.ui.nav;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.navigation.NavBackStackEntry;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class ComposableSingletons$NavHostAppKt {
    public static final ComposableSingletons$NavHostAppKt INSTANCE = new ComposableSingletons$NavHostAppKt();

    /**
     * Static initialization runs once, when the class loads, so every caller shares this instance
     * rather than building a new lambda each time.
     */
    private static Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> lambda_1 =
            (Function4) ComposableLambdaKt.composableLambdaInstance(313192094, false,
                    ComposableSingletonsNavHostAppKt1.INSTANCE);

    private static Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> lambda_2 =
            (Function4) ComposableLambdaKt.composableLambdaInstance(-86906553, false,
                    ComposableSingletonsNavHostAppKt2.INSTANCE);

    private static Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> lambda_3 =
            (Function4) ComposableLambdaKt.composableLambdaInstance(1598993382, false,
                    ComposableSingletonsNavHostAppKt3.INSTANCE);

    private static Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> lambda_4 =
            (Function4) ComposableLambdaKt.composableLambdaInstance(-1010073979, false,
                    ComposableSingletonsNavHostAppKt4.INSTANCE);

    /**
     * Key 675825956 ties this wrapper to the BatchOrderScreen body, which starts its trace under
     * the same number.
     */
    private static Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> lambda_5 =
            (Function4) ComposableLambdaKt.composableLambdaInstance(675825956, false,
                    ComposableSingletonsNavHostAppKt5.INSTANCE);

    /**
     * Nothing in this class reassigns the fields, so every call to a getter returns the same
     * object.
     */
    public final Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> getLambda_1$app_release() {
        return lambda_1;
    }

    public final Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> getLambda_2$app_release() {
        return lambda_2;
    }

    public final Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> getLambda_3$app_release() {
        return lambda_3;
    }

    public final Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> getLambda_4$app_release() {
        return lambda_4;
    }

    public final Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> getLambda_5$app_release() {
        return lambda_5;
    }
}
