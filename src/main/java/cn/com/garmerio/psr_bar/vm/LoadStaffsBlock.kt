/*
 * Streams the repository's staff list into login state, turning on loading before collection and
 * routing thrown exceptions and emitted results to separate handlers.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.network.repo.StaffRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal object LoadStaffsBlock {

    suspend operator fun invoke(syntax: Syntax<LoginContract.State, LoginContract.SideEffect>) {
        // Nothing is loaded while init is still needed.
        if (syntax.state.isNeedToInit) {
            return
        }

        StaffRepo.getStaffs()
            .onStart { LoadStaffsOnStart(syntax) }
            .catch { e -> LoadStaffsOnError(syntax, e) }
            .collect(LoadStaffsCollector(syntax))
    }
}
