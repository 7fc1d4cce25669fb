/*
 * Queries the Alipay trade state for one order and emits a single Result, which is a success only
 * when the response code is 0.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.AlipayQueryResponse
import kotlinx.coroutines.flow.flow

internal suspend fun OrderRepo.queryAlipayTrade(
    orderId: Int,
) = flow<Result<AlipayQueryResponse>> {
    val alipayQueryResponse = OrderRepo.mService.queryAlipayTrade(orderId)
    if (alipayQueryResponse.code == 0) {
        // A success wraps a new AlipayQueryResponse built from the same code, msg and data, so the
        // collector gets the whole envelope rather than just data.
        emit(
            Result.success(
                AlipayQueryResponse(
                    alipayQueryResponse.code,
                    alipayQueryResponse.msg,
                    alipayQueryResponse.data
                )
            )
        )
    } else {
        emit(
            Result.failure(
                Exception(
                    alipayQueryResponse.msg,
                    Exception(alipayQueryResponse.code.toString())
                )
            )
        )
    }
}
