/*
 * Turns the result of a recharge request into Orbit state changes and one-off UI events. Both
 * success and failure clear isLoading, so the form becomes usable again. On success the updated
 * member is also passed on to MemberViewModel.refreshSelected.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.Member
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class MemberConfirmRechargeCollector(
    private val syntax: Syntax<MemberContract.State, MemberContract.SideEffect>,
    private val model: MemberViewModel,
) : FlowCollector<Result<Member>> {

    override suspend fun emit(value: Result<Member>) {
        if (value.isSuccess) {
            val updated = value.getOrThrow()
            // The returned member replaces selectedMember, so the balance on screen matches the
            // balance shown in the toast.
            syntax.reduce { state.copy(isLoading = false, selectedMember = updated, isRechargeDialogShown = false) }
            syntax.postSideEffect(MemberContract.SideEffect.ShowToast("储值成功，当前余额 ¥${updated.balance}", ToastType.SUCCESS))
            model.refreshSelected(updated)
        } else {
            val error = value.exceptionOrNull() ?: return
            syntax.reduce { state.copy(isLoading = false) }
            syntax.postSideEffect(MemberContract.SideEffect.ShowError(error))
        }
    }
}
