/*
 * Handles each member search Result. The first match fills the member fields and posts a success
 * toast, while an empty list or a failed Result posts an error toast.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class SearchMemberCollector(private val syntax: Syntax<ReservationContract.State, ReservationContract.SideEffect>) : FlowCollector<Result<List<cn.com.garmerio.psr_bar.data.Member>>> {
    override suspend fun emit(value: Result<List<cn.com.garmerio.psr_bar.data.Member>>) {
        if (value.isSuccess) {
            // Only the first member is used, so with two matches for one keyword the second is
            // dropped.
            val item = value.getOrThrow().firstOrNull()
            if (item == null) {
                syntax.postSideEffect(ReservationContract.SideEffect.ShowToast("未找到会员", ToastType.ERROR))
                return
            }
            syntax.reduce {
                state.copy(
                    formName = item.name,
                    formPhone = item.phone,
                    searchedMember = item
                )
            }
            syntax.postSideEffect(ReservationContract.SideEffect.ShowToast("已找到会员：${item.name}", ToastType.SUCCESS))
        } else {
            val e = value.exceptionOrNull()
            if (e != null) {
                syntax.postSideEffect(ReservationContract.SideEffect.ShowToast(e.message ?: "查询失败", ToastType.ERROR))
            }
        }
    }
}
