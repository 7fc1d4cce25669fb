/*
 * Draws a rounded button labelled with the no-merge-order string that always reports -1 to its
 * callback, and looks selected when the given active index is -1. It is drawn as lazy list item
 * content, and its look depends only on the activeIndex passed in.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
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

@Composable
fun ChangingTableOrderButtonsHeader(activeIndex: Int, onClick: (Int) -> Unit) {
    // The selected look is tied to the same value this button sends. With activeIndex -1 it
    // gets the grayLight5 background and carrot text. Any other index, including 0, gives
    // white with grayDark2 text.
    val notAllow = activeIndex == -1
    val bgColor = if (notAllow) OkColor.grayLight5 else OkColor.white
    val textColor = if (notAllow) OkColor.carrot else OkColor.grayDark2
    // fillMaxHeight takes whatever height the list gives the item rather than a fixed size.
    Box(modifier = Modifier
        .fillMaxHeight()
        .clip(RoundedCornerShape(8.dp))
        .background(bgColor)
        .clickable {
            // The -1 does not depend on activeIndex, so tapping while already highlighted just
            // repeats the same choice.
            onClick(-1)
        }, contentAlignment = Alignment.Center) {
        Text(
            text = stringResource(R.string.no_merge_order),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = textColor
        )
    }
}
