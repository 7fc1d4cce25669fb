/*
 * Looks up a member by state.memberKeyword. A blank keyword is rejected with an error toast;
 * otherwise MemberRepo results go to SearchMemberCollector and thrown exceptions go to
 * SearchMemberErrorHandler.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import kotlinx.coroutines.flow.catch
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 会员查询
 */
internal class SearchMemberIntent {
    suspend operator fun invoke(syntax: Syntax<ReservationContract.State, ReservationContract.SideEffect>) {
            // isBlank also rejects whitespace-only input such as "  " before any repository call.
            if (syntax.state.memberKeyword.isBlank()) {
                syntax.postSideEffect(ReservationContract.SideEffect.ShowToast("请输入会员电话或号码", ToastType.ERROR))
                return
            }
            
            cn.com.garmerio.psr_bar.network.repo.MemberRepo.search(syntax.state.memberKeyword)
                .catch {
                    SearchMemberErrorHandler(syntax).handle(this, it)
                }
                .collect(cn.com.garmerio.psr_bar.vm.main.SearchMemberCollector(syntax))
    }
}
