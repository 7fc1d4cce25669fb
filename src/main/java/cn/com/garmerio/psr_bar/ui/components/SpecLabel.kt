/*
 * One tappable label of the spec panel, used for specs, options and remarks alike. A selected
 * label is filled with carrot and white text, an unselected one has only a light outline.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cn.com.garmerio.psr_bar.ui.theme.OkColor

@Composable
fun SpecLabel(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Same look as the description chips of the quantity panel: the 8dp padding sits outside the
    // clip, and the inner padding comes after clickable so the whole filled area takes taps.
    Text(
        text = text,
        color = if (selected) OkColor.white else OkColor.grayDark3,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .padding(8.dp)
            .clip(shape = RoundedCornerShape(4.dp))
            .then(
                if (selected) Modifier.background(color = OkColor.carrot)
                else Modifier.border(
                    width = 1.dp,
                    color = OkColor.grayLight3,
                    shape = RoundedCornerShape(4.dp),
                )
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
    )
}
