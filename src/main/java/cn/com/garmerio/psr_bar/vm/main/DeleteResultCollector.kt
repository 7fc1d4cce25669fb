/*
 * Applies the result of a member delete to state. On success it clears loading, drops the selected
 * member, closes the confirm dialog, shows a success toast and reloads the member list through
 * loadMembers(true). On failure it clears loading and posts the error.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class DeleteResultCollector(
    private val syntax: Syntax<MemberContract.State, MemberContract.SideEffect>,
    private val viewModel: MemberViewModel,
) : FlowCollector<Result<Unit>> {

    override suspend fun emit(value: Result<Unit>) {
        value.fold(
            onSuccess = {
                syntax.reduce {
                    // Clearing selectedMember means state read after a delete holds no selection
                    // until a new one is made.
                    state.copy(
                        isLoading = false, selectedMember = null, isDeleteConfirmShown = false
                    )
                }
                syntax.postSideEffect(
                    MemberContract.SideEffect.ShowToast(
                        "删除成功",
                        ToastType.SUCCESS,
                    ),
                )
                viewModel.loadMembers(true)
            }, onFailure = { e ->
                syntax.reduce { state.copy(isLoading = false) }
                syntax.postSideEffect(MemberContract.SideEffect.ShowError(e))
            })
    }
}
