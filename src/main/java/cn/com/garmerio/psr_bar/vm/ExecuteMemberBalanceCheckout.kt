/*
 * Pays for the current order from the selected member's balance as an Orbit intent body that the
 * CheckoutViewModel passes itself into. It checks the preconditions, pushes the plate number to
 * the order, then collects the repository flow. On success it updates the dialog and payment
 * state, marks the table for refresh, clears DataHolder.checkoutOrder and prints the order. On
 * failure it reopens the password dialog for members who have a pay password.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import cn.com.garmerio.psr_bar.utils.DataHolder
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 使用会员余额完成结账。
 */
internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.executeMemberBalanceCheckout(
    viewModel: CheckoutViewModel,
    password: String,
) {
    // 选中的会员
    val member = state.selectedMember
        ?: return  // 未选中会员时不允许结账
    // An orderId of 0 means no order exists yet, and the function returns without a toast.
    if (state.orderId == 0) return  // 未创建订单时不允许结账

    // 启用密码时必须输入
    if (member.has_pay_password && password.isBlank()) {
        // Reopens the password dialog with an empty field so the user can type the password and
        // retry.
        reduce { state.copy(isMemberPasswordDialogShown = true, memberPasswordInput = "") }
        postSideEffect(CheckoutContract.SideEffect.ShowToast("请输入会员密码", ToastType.ERROR))
        return
    }

    // A null result from the plate sync counts as success, and checkout goes on.
    val plateErr = viewModel.syncPlateNumberToOrder(state.orderId, state.plateNumber)?.exceptionOrNull()
    if (plateErr != null) {
        postSideEffect(CheckoutContract.SideEffect.ShowError(plateErr))
        return
    }

    LogUtils.d("MemberBalanceCheckout", "memberId=${member.id} hasPwd=${member.has_pay_password} pwdLen=${password.length}")

    OrderRepo.checkoutWithMemberBalance(
        orderId = state.orderId,
        memberId = member.id,
        password = password,
    )
        .onStart {
            // Sets paying before the request starts and clears any earlier error.
            reduce { state.copy(isLoading = true) }
        }
        .catch { e ->
            reduce { state.copy(isLoading = false, isMemberPasswordDialogShown = member.has_pay_password, memberPasswordInput = "") }
            // Handles exceptions thrown by the flow itself, while onFailure below handles failed
            // Result values.
            postSideEffect(CheckoutContract.SideEffect.ShowError(e))
        }
        .collect { result ->
            result.onSuccess { data ->
                reduce {
                    // Balance and points come from the response, so the member is not fetched
                    // again.
                    state.copy(
                        isLoading = false,
                        selectedMember = state.selectedMember?.copy(
                            balance = data.balance_after,
                            points = data.points_after,
                        ),
                        memberCheckoutMessage = "${data.member_name} 已支付 ¥${data.paid_amount}，积分 +${data.earned_points}",
                        isMemberPasswordDialogShown = false,
                        memberPasswordInput = "",
                    )
                }
                // 结账成功后标记当前桌台需要刷新
                DataHolder.table?.id?.let {
                    // Replaces any pending list with just this table's id.
                    DataHolder.tableIDsForUpdate = listOf(it)
                }
                // 结账完成后清空 checkoutOrder
                DataHolder.checkoutOrder = null
                viewModel.printOrder(state.orderId)
            }.onFailure { e ->
                reduce { state.copy(isLoading = false, isMemberPasswordDialogShown = member.has_pay_password, memberPasswordInput = "") }
                postSideEffect(CheckoutContract.SideEffect.ShowError(e))
            }
        }
}
