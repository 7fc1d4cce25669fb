/*
 * Draws one tappable text chip for each entry in the panel state's descriptions, inside a flow row
 * that the caller supplies. Each chip's look follows the entry's is_active flag, its label is
 * name_ug or name_zh depending on rtl, and a tap sends the entry's index to the view model as a
 * description-click intent.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.vm.comp.food_quantity_panel.FoodQuantityPanelContract
import cn.com.garmerio.psr_bar.vm.comp.food_quantity_panel.FoodQuantityPanelViewModel

class FoodQuantityChips(
    private val state: FoodQuantityPanelContract.State,
    private val viewModel: FoodQuantityPanelViewModel,

    private val rtl: Boolean,
) {
    @Composable
    fun FlowRowScope.Content() {
        // withIndex pairs each item with its position, and that position alone is the click
        // payload, so reordering descriptions changes which index a tap reports.
        state.descriptions.withIndex().forEach { (i, item) ->
            val border = Modifier
                .padding(8.dp)
                .clip(shape = RoundedCornerShape(4.dp))
                .then(
                    if (item.is_active) Modifier.background(color = OkColor.carrot)
                    else Modifier.border(
                        width = 1.dp,
                        color = OkColor.grayLight3,
                        shape = RoundedCornerShape(4.dp),
                    )
                )
            // Keying remember on viewModel and i keeps the same lambda across recompositions, so
            // clickable isn't handed a fresh callback each time.
            val onClick = remember(viewModel, i) {
                { viewModel.setIntent(FoodQuantityPanelContract.Intent.OnDescriptionClick(i)) }
            }
            // The chosen name is force-unwrapped and throws if null. The 8dp padding sits outside
            // the clip and fill, while the inner 16 by 8 padding comes after clickable, so the
            // whole filled area takes taps.
            Text(
                text = (if (rtl) item.name_ug else item.name_zh)!!,
                color = if (item.is_active) OkColor.white else OkColor.grayDark3,
                textAlign = TextAlign.Center,
                modifier = border.clickable(onClick = onClick)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }

    }
}
