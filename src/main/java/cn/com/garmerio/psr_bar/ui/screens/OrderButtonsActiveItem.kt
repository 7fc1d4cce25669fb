/*
 * Draws the new-order button in a lazy row of order buttons, highlights it when the active index
 * is -1, and reports -1 when tapped.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.theme.OkColor

/**
 * Only -1 selects this button; any other value, including other negatives, draws it in its
 * inactive colors.
 */
@Composable
fun LazyItemScope.OrderButtonsActiveItem(
    activeIndex: Int,
    onClick: (index: Int) -> Unit
) {
    // An active index of -1 means the new-order button is selected
    val bgNew =
        if (activeIndex == -1)
            // When selected it has a light gray background with carrot text; otherwise it has a
            // white background with dark gray text.
            OkColor.grayLight5
        else
            OkColor.white
    val newFg =
        if (activeIndex == -1)
            OkColor.carrot
        else
            OkColor.grayDark2

    // Clip comes before background so the fill follows the 8dp rounded corners, and clickable
    // comes after clip so the touch feedback is clipped too.
    Box(
        modifier = Modifier
            .height(48.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(bgNew)
            .clickable(onClick = {
                onClick(-1)
            }),
        contentAlignment = Alignment.Center
    ) {
        // The Box fixes only the height, so the horizontal padding sets the button width around
        // the localized label.
        Text(
            text = stringResource(id = R.string.new_order),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = newFg
        )
    }
}
