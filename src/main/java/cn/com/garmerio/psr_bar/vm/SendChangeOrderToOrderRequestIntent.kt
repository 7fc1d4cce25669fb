/*
 * Sends a request to move the original order onto the target order through OrderRepo, showing
 * input loading while it runs. A thrown flow error and a failed Result both clear loading and post
 * ShowError, but only the thrown case sets isShowInputSaveError. On success, changingOrderId is
 * reset to -1, orders are reloaded and navigation returns.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onStart

/**
 * 发送改单请求
 */
internal fun OrderFoodViewModel.sendChangeOrderToOrderRequest(
    originalOrderId: Int,
    targetOrderId: Int,
) = intent {
    OrderRepo.putChangingOrderIDToOrderID(
        originalOrderId,
        targetOrderId,
    ).onStart { reduce { state.copy(isLoading = true) } }.catch { e ->
        reduce { state.copy(isLoading = false) }
        postSideEffect(OrderFoodContract.SideEffect.ShowError(e))
    }.collect {
        it.onSuccess {
            reduce { state.copy(isLoading = false, activeOrderIndex = -1) }

            LogUtils.d("成功")
            loadOrders()

            // The navigation back is switched onto the main dispatcher, and it runs only after the
            // state reset and the loadOrders call above.
            withContext(Dispatchers.Main) {
                // 回到点单界面
                MainNav.backTo(MainDestination.OrderFood.route)
            }
        }
        it.onFailure {
            reduce { state.copy(isLoading = false) }
            LogUtils.d("错误")
            postSideEffect(OrderFoodContract.SideEffect.ShowError(it))
        }
    }
}
