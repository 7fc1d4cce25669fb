/*
 * Draws one numbered order button whose colors the caller chooses, and a tap reports the button's
 * zero-based index.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cn.com.garmerio.psr_bar.R

/**
 * Unlike the new-order button, this one works out no selected state itself, so bg and textColor
 * must already reflect it.
 */
@Composable
fun LazyItemScope.OrderButtonsCountItem(
    bg: Color,
    onClick: (index: Int) -> Unit,
    index: Int,
    textColor: Color
) {
    // Uses the same 48dp rounded shape and clip-before-background order as the new-order button,
    // so the row items match.
    Box(
        modifier = Modifier
            .height(48.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .clickable(onClick = {
                onClick(index)
            }),
        contentAlignment = Alignment.Center
    ) {
        // The label is one-based: index 0 shows the order string followed by " 1", while a tap on
        // it still reports 0.
        Text(
            text = stringResource(id = R.string.order) + " ${index + 1}",
            modifier = Modifier.padding(horizontal = 16.dp),
            color = textColor
        )
    }
}
