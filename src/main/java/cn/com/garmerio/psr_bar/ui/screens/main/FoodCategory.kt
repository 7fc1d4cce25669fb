/*
 * The menu's category tabs: one rounded tab per food category in a horizontal list, the tab at
 * activeIndex highlighted, and a tap reporting the index of the tapped tab.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_bar.data.FoodCategory
import cn.com.garmerio.psr_bar.ui.theme.OkColor

/**
 * The tab text is name_ug when isRtl is true and name_zh otherwise.
 */
@Composable
fun FoodCategory(
    categories: List<FoodCategory>,
    activeIndex: Int,
    isRtl: Boolean,
    onClick: (Int) -> Unit,
) {
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        itemsIndexed(categories) { index, category ->
            // Clipped before clickable so the ripple keeps the rounded shape.
            Text(
                text = if (isRtl) category.name_ug else category.name_zh,
                color = if (index == activeIndex) OkColor.white else OkColor.grayDark2,
                fontSize = 16.sp,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (index == activeIndex) OkColor.carrot else OkColor.white)
                    .clickable { onClick(index) }
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }
    }
}
