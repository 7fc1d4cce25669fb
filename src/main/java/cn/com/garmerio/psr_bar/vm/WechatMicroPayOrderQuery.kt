/*
 * Asks the server for the WeChat bar-code payment result of the current order and turns the
 * returned trade state into checkout state. It only runs while isWechatActivePolling is set.
 * Success, failure and errors clear that flag, while a pending result keeps it, so a caller can
 * keep invoking this to poll.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.constants.PaymentResultStatus
import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import cn.com.garmerio.psr_bar.vm.CheckoutContract.SideEffect
import cn.com.garmerio.psr_bar.vm.CheckoutContract.State
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 【微信刷卡支付】（付款码支付），查询订单支付结果。
 */
internal suspend fun Syntax<State, SideEffect>.wechatMicroPayOrderQuery() {
  // Once a final result or an error clears the flag, later calls do nothing.
  if (state.isWechatActivePolling) {
    OrderRepo.queryWechatMicroPay(
      orderId = state.orderId,
    ).onStart {
      // Loading shows before the first emission, and every final branch below hides it again.
      reduce { state.copy(isLoading = true) }
    }.catch { e ->
      reduce { state.copy(isLoading = false) }
      // This branch hides loading but leaves isWechatActivePolling unchanged.
      postSideEffect(SideEffect.ShowError(e))
    }.collect { result ->
      if (result.isSuccess) {
        val tradeState = result.getOrThrow()

        // 支付成功
        if (tradeState == PaymentResultStatus.PAYMENT_RESULT_STATUS_SUCCESS.value.toString()) {
          reduce {
            state.copy(
              isLoading = false,
              wechatBarCode = "",
              isWechatActivePolling = false,
              isSuccessDialogShown = true,
            )
          }
          LogUtils.d("支付成功... tradeState: $tradeState")
        } else if (tradeState == PaymentResultStatus.PAYMENT_RESULT_STATUS_FAILED.value.toString()) {
          reduce {
            // Failure clears the bar code and stops polling but sets no dialog flag here.
            state.copy(
              isLoading = false,
              wechatBarCode = "",
              isWechatActivePolling = false
            )
          }
          LogUtils.d("支付失败... tradeState: $tradeState")
        } else if (tradeState == PaymentResultStatus.PAYMENT_RESULT_STATUS_PENDING.value.toString()) {
          reduce {
            // Pending keeps loading visible, polling on and the bar code unchanged.
            state.copy(
              isLoading = true,
              wechatBarCode = state.wechatBarCode,
              isWechatActivePolling = true
            )
          }
          LogUtils.d("继续轮训... tradeState: $tradeState")
        }
      } else {
        result.exceptionOrNull()?.let {
          // Unlike the catch branch, this error path also stops polling.
          reduce {
            state.copy(
              isLoading = false,
              isWechatActivePolling = false
            )
          }
          postSideEffect(SideEffect.ShowError(it))
        }
      }
    }
  }
}
