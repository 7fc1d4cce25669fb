/*
 * Reply of the Alipay trade query for one order, decoded whole rather than through ObjectResult:
 * the envelope code and msg, plus the trade state in data, whose code is 0 when paid, 1 while
 * waiting for payment and -1 on a payment error described by message.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class AlipayQueryResponse(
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
