/*
 * Maps any exception from the member search flow to a not-found error toast, emitting nothing
 * downstream.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType

internal class SearchMemberErrorHandler(private val syntax: org.orbitmvi.orbit.syntax.Syntax<cn.com.garmerio.psr_bar.vm.main.ReservationContract.State, cn.com.garmerio.psr_bar.vm.main.ReservationContract.SideEffect>) {
    suspend fun handle(collector: kotlinx.coroutines.flow.FlowCollector<Result<List<cn.com.garmerio.psr_bar.data.Member>>>, e: Throwable) {
        // e is ignored, so every failure looks the same as an empty result.
        syntax.postSideEffect(ReservationContract.SideEffect.ShowToast("未找到会员", ToastType.ERROR))
    }
}
