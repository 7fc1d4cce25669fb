/*
 * Renders descriptions as independent toggle labels, tracking active ones by id rather than by
 * position in a Set<Int> owned by the caller, and showing a missing localized name as empty text.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import cn.com.garmerio.psr_bar.data.Description

@Composable
internal fun FlowRowScope.SpecSelectPanelDescriptionsContent(
    descriptions: List<Description>,
    rtl: Boolean,
    activeDescriptionIdsState: MutableState<Set<Int>>
) {
    var activeDescriptionIds by activeDescriptionIdsState
    // Descriptions sharing an id, including all id-less ones mapped to -1, share one set entry, so
    // tapping any of them toggles them all together.
    for (desc in descriptions) {
                                SpecLabel(
                                    text = if (rtl) desc.name_ug ?: "" else desc.name_zh ?: "",
                                    selected = (desc.id ?: -1) in activeDescriptionIds,
                                    onClick = {
                                        // Descriptions without an id are tracked as -1
                                        activeDescriptionIds = if ((desc.id ?: -1) in activeDescriptionIds) {
                                            // Toggling builds a new set instead of mutating the
                                            // old one, so assigning it replaces the state value.
                                            activeDescriptionIds - (desc.id ?: -1)
                                        } else {
                                            activeDescriptionIds + (desc.id ?: -1)
                                        }
                                    }
                                )
                            }
}
