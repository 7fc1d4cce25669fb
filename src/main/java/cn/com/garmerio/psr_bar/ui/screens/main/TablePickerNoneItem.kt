/*
 * Renders a table-picker chip that takes no index, so it stands apart from the indexed table
 * entries. It is highlighted by comparing the shared selectedId with 0. A tap goes through the
 * same two-argument onSelect that TablePickerSelectAction calls for real tables, so the caller
 * handles clearing and choosing in one callback.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.theme.OkColor

/** "No table" chip of the table picker; selecting it clears the table (id 0, empty name). */
internal class TablePickerNoneItem(
  private val selectedId: Long,
  private val onSelect: Function2<Long, String, Unit>,
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(
    scope: LazyItemScope,
  ) {
    // 0L is the reserved "no table" id, so this chip is highlighted exactly when selectedId is 0.
    val selected = selectedId == 0L
    // The clip comes before the fill and the padding comes last, as in the other chips. When
    // unselected, the fill is light gray.
    Box(
      modifier = Modifier
        .clip(RoundedCornerShape(8.dp))
        .background(if (selected) OkColor.carrot else OkColor.grayLight4)
        .clickable { onSelect(0L, "") }
        .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
      // The label comes from a string resource, so it follows the device locale.
      Text(
        text = stringResource(R.string.reservation_form_table_none),
        fontSize = 13.sp,
        color = if (selected) Color.White else OkColor.grayDark3,
      )
    }
  }
}
