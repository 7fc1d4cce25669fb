/*
 * Handles the result of loading all areas. On success, a staff member with a positive id gets a
 * second lookup, and StaffAreasCollector combines both results into state. Anyone else gets every
 * area behind an "all" entry. On failure, loading stops and ShowError is posted.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.network.repo.AreaRepo
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import org.orbitmvi.orbit.syntax.Syntax

internal class LoadAreasCollector(
    private val syntax: Syntax<DineContract.State, DineContract.SideEffect>
) : FlowCollector<Result<List<SimpleData>>> {

    override suspend fun emit(value: Result<List<SimpleData>>) {
        value.onSuccess { areas ->
            val staffId = LocalSettingUtils.getStaffInfo().id
            // A null, zero or negative staff id skips the per-staff filter entirely.
            if (staffId != null && staffId > 0) {
                // Pass the allAreas list so the collector can combine both results
                AreaRepo.getStaffAreas(staffId)
                    .catch { e ->
                        syntax.reduce { state.copy(isLoading = false) }
                        syntax.postSideEffect(DineContract.SideEffect.ShowError(e))
                        ignoreStaffAreasError(e)
                    }
                    .collect(StaffAreasCollector(areas, syntax))
            } else {
                // Matches StaffAreasCollector's fallback: id 0 "all" first, then every loaded
                // area.
                syntax.reduce {
                    state.copy(isLoading = false, areas = buildList {
                        add(SimpleData(0, "全部", "بارلىق"))
                        addAll(areas)
                    })
                }
            }
        }.onFailure { e ->
            syntax.reduce { state.copy(isLoading = false) }
            // The flag is already cleared by the reduce above, so the error shows without a
            // spinner.
            syntax.postSideEffect(DineContract.SideEffect.ShowError(e))
        }
    }
}
