/*
 * Defines the app's three bundled font families and two Material 3 typographies built from them,
 * each differing only in font family.
 */
package cn.com.garmerio.psr_bar.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_bar.R

val alkatipFamily = FontFamily(Font(R.font.alkatip, FontWeight.Normal))

val puhuiFamily = FontFamily(Font(R.font.ali_puhui, FontWeight.Normal))

val dinFamily = FontFamily(Font(R.font.din, FontWeight.Normal))

/**
 * Only bodyLarge is overridden, so every other Typography style keeps the Material 3 default font
 * and sizes.
 */
val alkatipTypography = Typography(
    bodyLarge = TextStyle(
        fontFamily = alkatipFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.5.sp
    )
)
val puhuiTypography = Typography(
    bodyLarge = TextStyle(
        fontFamily = puhuiFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.5.sp
    )
)
