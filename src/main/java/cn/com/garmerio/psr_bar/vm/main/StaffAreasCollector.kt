/*
 * Receives the staff-area lookup result and writes the area list into state. LoadAreasCollector
 * creates it with the full area list it already loaded.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.data.StaffAreaReply
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * Narrows [allAreas] to the areas assigned to the staff member. An empty
 * assignment or a failed lookup shows all areas behind an "all" entry.
 */
internal class StaffAreasCollector(
    private val allAreas: List<SimpleData>,
    private val syntax: Syntax<DineContract.State, DineContract.SideEffect>
) : FlowCollector<Result<StaffAreaReply>> {

    override suspend fun emit(value: Result<StaffAreaReply>) {
        value.onSuccess { reply ->
            val ids = reply.area_ids.toSet()
            // An empty id set means no restriction; the list gets the id-0 "all" entry ahead of
            // every area.
            val areas = if (ids.isEmpty()) {
                buildList {
                    add(SimpleData(0, "全部", "بارلىق"))
                    addAll(allAreas)
                }
            } else {
                // Keeps only areas whose id, as Long, is in the assigned set, with no "all" entry.
                // For example, areas 1, 2 and 3 with reply [2] leave only area 2.
                allAreas.filter { a -> a.id?.toLong() in ids }
            }
            // The selection goes back to index 0 because the list it pointed into may have
            // changed.
            syntax.reduce { state.copy(isLoading = false, areas = areas, activeAreaIndex = 0) }
        }.onFailure { _ ->
            // Staff areas failed — show all areas instead
            syntax.reduce {
                // This branch leaves activeAreaIndex as it was.
                state.copy(isLoading = false, areas = buildList {
                    add(SimpleData(0, "全部", "بارلىق"))
                    addAll(allAreas)
                })
            }
        }
    }
}
