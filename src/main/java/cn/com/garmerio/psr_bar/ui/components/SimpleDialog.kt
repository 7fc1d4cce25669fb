/*
 * Shows a material3 alert dialog with a title, a message, a confirm button and, unless
 * isOnlyConfirm is true, a cancel button. The function keeps no state: the cancel button and any
 * dismiss request (back press, outside tap) run onDismiss, the confirm button runs onConfirm, and
 * the caller stops showing the dialog in its own state.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import cn.com.garmerio.psr_bar.ui.theme.OkColor

@Composable
fun SimpleDialog(
    title: String,
    message: String,
    confirmText: String,
    cancelText: String,
    isOnlyConfirm: Boolean = false,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(text = confirmText, color = OkColor.carrot)
            }
        },
        dismissButton = {
            // With isOnlyConfirm the dialog has a single button.
            if (!isOnlyConfirm) {
                TextButton(onClick = onDismiss) {
                    Text(text = cancelText, color = OkColor.grayDark1)
                }
            }
        },
        title = {
            Text(text = title, color = OkColor.grayDark3)
        },
        text = {
            Text(text = message, color = OkColor.grayDark3)
        },
        containerColor = OkColor.white,
    )
}
