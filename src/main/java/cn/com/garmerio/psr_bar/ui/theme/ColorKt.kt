/*
 * Top-level ARGB colors. ThemeKt uses Carrot as primary, the 80 tones for dark and the 40 tones
 * for light.
 */
package cn.com.garmerio.psr_bar.ui.theme

import androidx.compose.ui.graphics.Color

val Carrot = Color(0xFFFF6000)
val Purple80 = Color(0xFFD0BCFF)
val PurpleGrey80 = Color(0xFFCCC2DC)
val Pink80 = Color(0xFFEFB8C8)

val Purple40 = Color(0xFF6650a4)
val PurpleGrey40 = Color(0xFF625b71)
val Pink40 = Color(0xFF7D5260)
