// Stand-in for the splash-screen composable of the br.com.frazo.splashscreens library, which no
// reachable registry serves. Here it shows `splash` while `finished` is false and `content` once
// it is true, both inside a Box carrying `modifier`; no animation or timing of its own.
package br.com.frazo.splashscreens

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun SplashScreen(
    modifier: Modifier,
    finished: Boolean,
    splash: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    Box(modifier) {
        if (finished) content() else splash()
    }
}
