/*
 * Streams areas from the repository into the changing-table state through start, error and collect
 * handlers.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.network.repo.AreaRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun loadAreasBody(syntax: Syntax<ChangingTableContract.State, ChangingTableContract.SideEffect>){
    AreaRepo.getAreas()
        .onStart { syntax.reduce { state.copy(isLoading = true) } }
        .catch { e -> loadAreasCatch(syntax, e) }
        .collect(LoadAreasCollector(syntax))
}
