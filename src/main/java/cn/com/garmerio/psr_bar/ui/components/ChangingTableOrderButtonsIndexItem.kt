/*
 * Draws one numbered order button as lazy list item content. The caller supplies
 * both colours, so the selected or unselected styling is decided outside this class. A tap reports
 * the zero-based index, while the label shows that index plus one.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import cn.com.garmerio.psr_bar.ui.theme.dinFamily

/**
 * Both colours come from the caller, so the button itself holds no selection state.
 */
@Composable
fun ChangingTableOrderButton(
    bg: Color,
    onClick: (Int) -> Unit,
    index: Int,
    textColor: Color
) {
    // Unlike the no-merge button, this one has a fixed 48dp height.
    Box(
        modifier = Modifier
            .height(48.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .clickable {
                // This sends the raw zero-based index. For example, index 2 is labelled with
                // the order string followed by " 3" and calls onClick(2).
                onClick(index)
            }, contentAlignment = Alignment.Center
    ) {
        // Order numbers are shown starting from 1
        Text(
            text = stringResource(R.string.order) + " " + (index + 1),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = textColor,
            fontFamily = dinFamily
        )
    }
}
