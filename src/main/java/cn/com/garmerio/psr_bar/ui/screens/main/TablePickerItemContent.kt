/*
 * Builds the content of each item in a lazy table picker. Each call looks up the table at the
 * given index, derives its id and display name, and draws a rounded chip that is highlighted when
 * its id equals selectedId. Tapping the chip reports that id and name through onSelect.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_bar.data.Table
import cn.com.garmerio.psr_bar.ui.theme.OkColor

/** Renders one selectable table chip; the name is shown in Uyghur for RTL layouts, otherwise in Chinese. */
class TablePickerItemContent(
    private val items: List<Table>,
    private val isRTL: Boolean,
    private val selectedId: Long,
    private val onSelect: (id: Long, name: String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val table = items[index]
        // A table with no id becomes 0, so it shows as selected when selectedId is 0 and reports 0
        // when tapped.
        val id = table.id?.toLong() ?: 0L
        // A name missing in the chosen language shows as empty text and does not fall back to the
        // other language.
        val name = if (isRTL) table.name_ug ?: "" else table.name_zh ?: ""
        val isSelected = selectedId == id

        // The click lambda is remembered with onSelect, id and name as keys, so it is rebuilt only
        // when one of them changes.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(if (isSelected) OkColor.carrot else OkColor.grayLight4)
                .clickable(onClick = remember(onSelect, id, name) { { onSelect(id, name) } })
                .padding(horizontal = 14.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = name,
                fontSize = 13.sp,
                color = if (isSelected) Color.White else OkColor.grayDark3
            )
        }
    }
}
