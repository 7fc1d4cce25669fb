/*
 * Draws a back button as a 44dp tappable square with 8dp rounded corners, centred on a 24dp back
 * icon. The caller's onClick runs on each tap.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.com.garmerio.psr_bar.R

@Composable
fun BtnBack(onClick: () -> Unit) {
    // clip comes before clickable, so the touch feedback is cut to the rounded shape and not drawn
    // as a sharp square.
    Box(
        modifier = Modifier
            .padding(8.dp)
            .size(44.dp)
            .clip(RoundedCornerShape(8.dp))
            .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // The 2dp end padding moves the icon slightly left of the exact centre of the box.
        Image(
            painter = painterResource(R.drawable.ic_back),
            contentDescription = null,
            modifier = Modifier
                .padding(end = 2.dp)
                .size(24.dp)
        )
    }
}
