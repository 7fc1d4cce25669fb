/*
 * Clears the selected member's pay password via MemberRepo, sending emitted results and thrown
 * errors to their handlers.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.network.repo.MemberRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.clearPayPasswordIntent() {
    // Without a selected member the intent returns before any state change.
    val member = state.selectedMember ?: return

    reduce { state.copy(isPayPasswordSubmitting = true) }

    MemberRepo.clearPayPassword(member.id)
        .onStart { setClearPayPasswordLoading() }
        .catch { e -> handleClearPayPasswordError(e) }
        .collect { result ->
            handleClearPayPasswordResult(result)
        }
}
