/*
 * Requests an order's WeChat QR code from OrderRepo.mService and emits one Result string to the
 * collector.
 */
package cn.com.garmerio.psr_bar.network.repo

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Result<String>>.emitWechatQrCode(orderId: Int) {
    val response = OrderRepo.mService.getWechatQrCode(orderId)
    if (response.code == 0) {
        emit(Result.success(response.data!!))
    } else {
        // The server message becomes the exception message; the numeric code is the cause's text.
        emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
}
