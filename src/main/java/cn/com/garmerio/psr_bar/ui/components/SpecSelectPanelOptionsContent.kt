/*
 * Renders option items as multi-select labels in a flow row, storing picked positions as an
 * immutable Set<Int> in the caller's state. Each tap builds a new set and assigns it, so Compose
 * sees a changed value.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import cn.com.garmerio.psr_bar.data.FoodOption

@Composable
internal fun FlowRowScope.SpecSelectPanelOptionsContent(
    optionItems: List<FoodOption>,
    rtl: Boolean,
    selectedFlavorIndexesState: MutableState<Set<Int>>,
    maxPick: Int
) {
    var selectedFlavorIndexes by selectedFlavorIndexesState
    for ((index, flavor) in optionItems.withIndex()) {
                                SpecLabel(
                                    text = if (rtl) flavor.name_ug else flavor.name_zh,
                                    selected = index in selectedFlavorIndexes,
                                    onClick = {
                                        // A non-positive maxPick means no limit on picked options
                                        selectedFlavorIndexes = if (index in selectedFlavorIndexes) {
                                            // Removing always works, even when the set is already
                                            // at the limit.
                                            selectedFlavorIndexes - index
                                        } else if (maxPick <= 0 || selectedFlavorIndexes.size < maxPick) {
                                            // Adding happens only below the limit, so taps never
                                            // push the set past a positive maxPick.
                                            selectedFlavorIndexes + index
                                        } else {
                                            // Example: with maxPick 2 and {0, 3} picked, tapping 5
                                            // reassigns the same set, so nothing changes until an
                                            // option is removed.
                                            selectedFlavorIndexes
                                        }
                                    }
                                )
                            }
}
