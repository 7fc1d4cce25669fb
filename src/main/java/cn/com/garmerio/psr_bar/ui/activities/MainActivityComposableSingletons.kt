/*
 * Builds the activity's Compose content as three nested lambdas: lambda3 applies PsrBarTheme
 * around lambda2, which supplies a KoinContext around lambda1. lambda1 shows the splash screen
 * first and then the navigation host. Two remembered states link them: the splash reports the
 * start destination, and a flag then switches SplashScreen to its content.
 */
package cn.com.garmerio.psr_bar.ui.activities

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import br.com.frazo.splashscreens.SplashScreen
import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.NavHostApp
import cn.com.garmerio.psr_bar.ui.screens.AppSplashScreen
import cn.com.garmerio.psr_bar.ui.theme.PsrBarTheme
import org.koin.compose.KoinContext

object MainActivityComposableSingletons {
    internal val lambda1: @Composable () -> Unit =
        { ->
            val isSplashScreenFinished = remember { mutableStateOf(false) }
            val destination = remember { mutableStateOf<MainDestination>(MainDestination.Login) }
            SplashScreen(
                Modifier.fillMaxSize(),
                isSplashScreenFinished.value,
                {
                    // The callback stores the destination chosen by the splash before raising the
                    // finished flag.
                    AppSplashScreen { dest ->
                        destination.value = dest
                        isSplashScreenFinished.value = true
                    }
                }
            ) {
                // Uses MainDestination.Login unless AppSplashScreen has supplied another
                // destination.
                NavHostApp(destination.value)
            }
        }

    internal val lambda2: @Composable () -> Unit =
        { ->
            KoinContext(content = lambda1)
        }

    internal val lambda3: @Composable () -> Unit =
        { ->
            PsrBarTheme(content = lambda2)
        }
}

/**
 * The activity's whole content: theme, Koin context, splash, then the navigation host.
 */
@Composable
fun App() = MainActivityComposableSingletons.lambda3()
