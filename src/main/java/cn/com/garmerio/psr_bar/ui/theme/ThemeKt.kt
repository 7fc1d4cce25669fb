/*
 * Wraps content in MaterialTheme with a color scheme and typography chosen at composition. Colors
 * come from the system's dynamic palette when that is allowed, otherwise from two fixed schemes
 * with a Carrot primary. Typography depends on the language tag in LocalSettingUtils.
 */
package cn.com.garmerio.psr_bar.ui.theme

import android.os.Build

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

import cn.com.garmerio.psr_bar.utils.LocalSettingUtils

private val DarkColorScheme = darkColorScheme(
    primary = Carrot,
    secondary = PurpleGrey80,
    tertiary = Pink80
)

private val LightColorScheme = lightColorScheme(
    primary = Carrot,
    secondary = PurpleGrey40,
    tertiary = Pink40
)

@Composable
fun PsrBarTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Both conditions are needed: the dynamic scheme functions exist only from API level S.
        // darkTheme still chooses between the dark and light dynamic schemes.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }
    // The comparison is exact, so only the tag "ug" selects alkatipTypography. Any other tag, such
    // as "ug-CN" or "zh", falls back to puhuiTypography.
    val typography = if (LocalSettingUtils.currentLanguageTag == "ug") {
        alkatipTypography
    } else {
        puhuiTypography
    }
    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content
    )
}
