/*
 * Turns the result of a member points adjustment into screen state and messages. On success it
 * stores the returned member, closes the adjust dialog, shows a toast with the new point total and
 * asks the view model to refresh the selected member. On failure it clears loading and posts the
 * error.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.Member
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class AdjustPointsResultCollector(
    private val syntax: Syntax<MemberContract.State, MemberContract.SideEffect>,
    private val viewModel: MemberViewModel,
) : FlowCollector<Result<Member>> {

    override suspend fun emit(value: Result<Member>) {
        value.fold(
            onSuccess = { member ->
                syntax.reduce {
                    // isLoading is cleared on both branches, so a loading flag set before
                    // collection is reset whatever the result.
                    state.copy(
                        isLoading = false, selectedMember = member, isAdjustPointsDialogShown = false
                    )
                }
                syntax.postSideEffect(
                    MemberContract.SideEffect.ShowToast(
                        "积分已调整，当前积分 ${member.points}",
                        ToastType.SUCCESS,
                    ),
                )
                viewModel.refreshSelected(member)
            }, onFailure = { e ->
                syntax.reduce { state.copy(isLoading = false) }
                syntax.postSideEffect(MemberContract.SideEffect.ShowError(e))
            })
    }
}
