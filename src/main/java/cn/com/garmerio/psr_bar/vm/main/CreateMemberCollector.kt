/*
 * Collects the create-member result. Success closes the create sheet, shows a success toast and
 * reloads the member list. Failure only clears isLoading and reports the error, leaving the
 * sheet open.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.Member
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class CreateMemberCollector(
    private val syntax: Syntax<MemberContract.State, MemberContract.SideEffect>,
    private val model: MemberViewModel,
) : FlowCollector<Result<Member>> {

    override suspend fun emit(value: Result<Member>) {
        if (value.isSuccess) {
            syntax.reduce { state.copy(isLoading = false, isCreateDialogShown = false) }
            syntax.postSideEffect(MemberContract.SideEffect.ShowToast("新增会员成功", ToastType.SUCCESS))
            // Reload the member list so the new member shows up
            model.loadMembers(true)
        } else {
            // A failed Result always has a non-null exception, so this return only satisfies the
            // nullable type.
            val error = value.exceptionOrNull() ?: return
            syntax.reduce { state.copy(isLoading = false) }
            syntax.postSideEffect(MemberContract.SideEffect.ShowError(error))
        }
    }
}
