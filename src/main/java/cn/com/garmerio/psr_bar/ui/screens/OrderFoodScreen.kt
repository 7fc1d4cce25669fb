/*
 * TEMPORARY PLACEHOLDER, not joined yet (see the README): NavHostApp names this screen, which a
 * later issue writes; until then its route shows nothing.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.runtime.Composable

@Composable
fun OrderFoodScreen() {
}
