/*
 * Draws the ic_loading icon, tinted with color and sized by size, and spins it without end as a
 * loading spinner.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.theme.OkColor

@Composable
fun LoadingIndicator(
    size: Dp,
    color: Color = OkColor.grayLight1
) {
    val infiniteTransition = rememberInfiniteTransition(label = "spin animation")

    // Angle runs linearly from 0 to 360 every 600 ms and then restarts. Since 360 and 0 look the
    // same, the jump cannot be seen, giving one smooth full turn per 600 ms.
    val angle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 600,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "spin animation"
    )

    Icon(
        painter = painterResource(R.drawable.ic_loading),
        contentDescription = "",
        modifier = Modifier
            .size(size)
            .graphicsLayer {
                // Rotation is set inside the graphicsLayer lambda, so angle is read at draw time
                // and each frame redraws the layer without recomposing the Icon.
                rotationZ = angle
            },
        tint = color,
    )
}
