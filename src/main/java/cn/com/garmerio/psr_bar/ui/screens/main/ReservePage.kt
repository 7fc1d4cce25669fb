/*
 * Shows the reserve screen as a single fixed line of text.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ReservePage() {
    Text("this is reserve page")
}
