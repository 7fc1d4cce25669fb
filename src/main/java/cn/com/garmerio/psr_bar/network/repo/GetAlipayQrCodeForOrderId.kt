/*
 * Wraps the service's Alipay QR code request for one order in a cold flow, which emits a single
 * Result holding the returned string.
 */
package cn.com.garmerio.psr_bar.network.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun OrderRepo.getAlipayQrCodeForOrderID(orderId: Int): Flow<Result<String>> {
    return flow {
        val result = mService.getAlipayQrCode(orderId)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            val e = Exception(result.msg, Exception("${result.code}"))
            emit(Result.failure(e))
        }
    }
}
