/*
 * The stub backend's online payments (the checkout screen's WeChat Pay and Alipay). The payment
 * providers are billing services: their stand-in here opens a trade for what an order has left to
 * pay, keeps it under its out-trade-no with its state, and answers that it is not paid yet. No
 * endpoint marks a trade paid; only a test may, through Store.payments. A query of a paid trade
 * settles its order as Checkout.kt settles a cash one (bill, shift payment, table freed). The
 * personal QR codes are the merchant's own: the cashier confirms the money came in, which settles
 * the order at once.
 */
package cn.com.garmerio.stub.backend

import kotlinx.serialization.Serializable

/** One trade with a provider ("wechat" or "alipay") for an order, its state as WeChat Pay names it. */
class Trade(val outTradeNo: String, val orderId: Int, val provider: String, val amount: Double, val authCode: String) {
    /** NOTPAY or USERPAYING until a test sets SUCCESS (or CLOSED). */
    @Volatile
    var state: String = if (authCode.isEmpty()) NOTPAY else USERPAYING

    companion object {
        const val NOTPAY = "NOTPAY"
        const val USERPAYING = "USERPAYING"
        const val SUCCESS = "SUCCESS"
        const val CLOSED = "CLOSED"
    }
}

/** The trades opened with the providers, by out-trade-no. */
class Payments {
    private val trades = LinkedHashMap<String, Trade>()

    @Synchronized
    internal fun open(orderId: Int, provider: String, amount: Double, authCode: String = ""): Trade {
        val no = "%s%06d%04d".format(if (provider == "wechat") "WX" else "ALI", orderId, trades.size + 1)
        return Trade(no, orderId, provider, amount, authCode).also { trades[no] = it }
    }

    /** The order's latest trade with [provider]: the query endpoints take the order id. */
    @Synchronized
    fun latest(orderId: Int, provider: String): Trade? = trades.values.lastOrNull { it.orderId == orderId && it.provider == provider }
}

/** data/Order.kt CheckoutData: the payment code's charge. */
@Serializable
data class CheckoutDataOut(
    val is_done: Boolean, val order_id: Int, val trade_state_desc: String? = null, val waiting_password: Boolean = false,
    val failed: Boolean = false, val failure_msg: String? = null,
)

/** data/AlipayPayResponse.kt and AlipayQueryResponse.kt's data: the gateway's code and message. */
@Serializable
data class AlipayDataOut(val code: Int, val message: String)

private fun Store.trade(orderId: Int, provider: String): Trade =
    payments.latest(orderId, provider) ?: throw ApiError(Codes.NOT_FOUND, "该订单没有支付交易")

/** A paid trade settles its order once; the table's change, or null when nothing changed. */
private fun Store.settleIfPaid(t: Trade): TableChange? {
    if (t.state != Trade.SUCCESS || order(t.orderId).order.status != ORDER_UNPAID) return null
    val o = unpaid(t.orderId)
    return settle(o, if (t.provider == "wechat") bill(o, wechat = t.amount) else bill(o, alipay = t.amount))
}

/** order/create-wechat-micro-pay: charges the customer's payment code; the customer has not paid yet. */
fun Store.createWechatMicroPay(orderId: Int, authCode: String): CheckoutDataOut = synchronized(this) {
    if (authCode.isBlank()) throw ApiError(Codes.BAD_REQUEST, "缺少付款码")
    val t = payments.open(orderId, "wechat", due(unpaid(orderId)), authCode.trim())
    CheckoutDataOut(is_done = false, order_id = orderId, trade_state_desc = t.state, waiting_password = true)
}

/** order/wechat-micro-pay-query/{id}: constants/PaymentResultStatus.kt, 1 paid, 2 failed, 3 pending. */
fun Store.queryWechatMicroPay(orderId: Int): Pair<String, TableChange?> = synchronized(this) {
    val t = trade(orderId, "wechat")
    val change = settleIfPaid(t)
    when (t.state) {
        Trade.SUCCESS -> "1"
        Trade.CLOSED -> "2"
        else -> "3"
    } to change
}

/** order/create-wechat-qrcode/{id}: a new trade's code_url, the QR the customer scans. */
fun Store.createWechatQrCode(orderId: Int): String = synchronized(this) {
    "weixin://wxpay/bizpayurl?pr=" + payments.open(orderId, "wechat", due(unpaid(orderId))).outTradeNo
}

/** order/query-order-by-out-trade-no/{id}: the trade state of the order's latest WeChat trade. */
fun Store.queryWechatTrade(orderId: Int): Pair<String, TableChange?> = synchronized(this) {
    val t = trade(orderId, "wechat")
    t.state to settleIfPaid(t)
}

/** order/alipay-trade-pay: charges the customer's payment code; 10003, waiting for the customer. */
fun Store.alipayTradePay(orderId: Int, authCode: String): AlipayDataOut = synchronized(this) {
    if (authCode.isBlank()) throw ApiError(Codes.BAD_REQUEST, "缺少付款码")
    payments.open(orderId, "alipay", due(unpaid(orderId)), authCode.trim())
    AlipayDataOut(10003, "WAIT_BUYER_PAY")
}

/** order/alipay-trade-pre-create/{id}: a new trade's QR code content. */
fun Store.alipayPreCreate(orderId: Int): String = synchronized(this) {
    "https://qr.alipay.com/" + payments.open(orderId, "alipay", due(unpaid(orderId))).outTradeNo
}

/** order/alipay-trade-query/{id}: 0 paid, 1 waiting for payment, -1 closed. */
fun Store.queryAlipayTrade(orderId: Int): Pair<AlipayDataOut, TableChange?> = synchronized(this) {
    val t = trade(orderId, "alipay")
    val change = settleIfPaid(t)
    when (t.state) {
        Trade.SUCCESS -> AlipayDataOut(0, "TRADE_SUCCESS")
        Trade.CLOSED -> AlipayDataOut(-1, "TRADE_CLOSED")
        else -> AlipayDataOut(1, "WAIT_BUYER_PAY")
    } to change
}

/** order/wechat-personal-checkout/{id} and alipay-personal-checkout/{id}: paid to the merchant's own QR. */
fun Store.checkoutPersonal(orderId: Int, provider: String, memberId: Int): TableChange = synchronized(this) {
    val o = unpaid(orderId)
    val no = if (memberId != 0) members.memberNo(memberId) else ""
    val amount = due(o)
    settle(o, if (provider == "wechat") bill(o, wechat = amount, memberId = memberId, memberNo = no)
        else bill(o, alipay = amount, memberId = memberId, memberNo = no))
}
