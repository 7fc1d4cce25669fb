/*
 * Renders each spec as a single-select label in a flow row, keeping the chosen position in the
 * caller's MutableIntState, where -1 matches no label.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import cn.com.garmerio.psr_bar.data.FoodSpec

@Composable
internal fun FlowRowScope.SpecSelectPanelSpecsContent(
    specs: List<FoodSpec>,
    rtl: Boolean,
    selectedSpecIndexState: MutableIntState
) {
    // Delegating to the passed state sends every write to the caller's state, so other readers of
    // it recompose with the new index.
    var selectedSpecIndex by selectedSpecIndexState
    // Selection is stored by list position, so reordering specs changes which spec a stored index
    // points to.
    for ((index, spec) in specs.withIndex()) {
                                SpecLabel(
                                    text = if (rtl) spec.name_ug else spec.name_zh,
                                    selected = index == selectedSpecIndex,
                                    // Tapping the selected spec again clears the selection
                                    onClick = { selectedSpecIndex = if (selectedSpecIndex == index) -1 else index }
                                )
                            }
}
