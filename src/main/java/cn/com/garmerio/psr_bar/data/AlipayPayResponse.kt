/*
 * Reply of the Alipay barcode (authCode) payment call, decoded whole rather than through
 * ObjectResult: the envelope code and msg, plus the trade result in data, whose code is the Alipay
 * gateway code (10000 paid, 10003 waiting for the customer) and whose message explains it.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class AlipayPayResponse(
    val code: Int,
    val msg: String = "",
    val data: Data = Data()
) {
    @Serializable
    data class Data(
        val code: Int = 0,
        val message: String = ""
    )
}
