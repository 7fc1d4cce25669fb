/*
 * Shows a blocking loading overlay: a 150dp-wide dialog holding a progress bar, with a preview for
 * tooling.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.layout.width
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

/**
 * The empty onDismissRequest means a back press does nothing either, so the overlay goes away only
 * when callers stop composing it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FullScreenLoading() {
    // The dialog cannot be dismissed by tapping outside of it
    BasicAlertDialog(
        onDismissRequest = {},
        modifier = Modifier.width(150.dp),
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    ) {
        // With no progress value given, the bar is indeterminate and keeps animating.
        LinearProgressIndicator()
    }
}

@Preview
@Composable
fun FullScreenLoadingPreview() {
    FullScreenLoading()
}
