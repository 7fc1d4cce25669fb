/*
 * The stub backend's Douyin group-buy vouchers (network/api/VoucherApi.kt), a plain stand-in for the
 * voucher service: the seed's "douyin_vouchers" are the codes it knows, each a cash voucher
 * (voucher_type 1, deducting its face value from an order) or a combo of the menu's foods, each
 * usable once. voucher/douyin/verify gives a code's certificate; voucher/douyin/redeem uses it up,
 * on an order or for its dishes. Redemptions are kept with the orders' (OrderList.kt, per order id;
 * order 0 holds those not on an order yet, until the order of their dishes takes them).
 */
package cn.com.garmerio.stub.backend

import kotlinx.serialization.Serializable

/** A voucher code of the seed; a combo's options name the menu's foods. */
@Serializable
data class SeedDouyinVoucher(
    val code: String,
    val sku_title: String,
    val voucher_type: Int = 1,
    val face_value: Float,
    val pay_amount: Float,
    val expire_time: String = "",
    val mapped: Boolean = false,
    val options: List<SeedComboOption> = emptyList(),
)

@Serializable
data class SeedComboOption(val option_label: String = "", val products: List<SeedComboProduct>)

@Serializable
data class SeedComboProduct(val food_id: Int, val quantity: Int)

/** data/VoucherVerifyReply.kt, VoucherCertificate.kt, VoucherComboOption.kt, VoucherComboProduct.kt */
@Serializable
data class VoucherVerifyReplyOut(val verify_token: String, val certificates: List<VoucherCertificateOut>)

@Serializable
data class VoucherCertificateOut(
    val voucher_code: String, val certificate_id: String, val sku_id: String, val sku_title: String,
    val voucher_type: Int, val face_value: Float, val pay_amount: Float, val expire_time: String,
    val poi_id: String, val mapped: Boolean, val options: List<VoucherComboOptionOut>,
)

@Serializable
data class VoucherComboOptionOut(val option_label: String, val products: List<VoucherComboProductOut>, val total_price: Float)

@Serializable
data class VoucherComboProductOut(val food_id: Int, val food_name_zh: String, val food_name_ug: String, val quantity: Int, val price: Float)

/** data/VoucherRedeemReply.kt */
@Serializable
data class VoucherRedeemReplyOut(
    val record_id: Long, val verify_id: String, val voucher_code: String, val sku_title: String,
    val face_value: Float, val pay_amount: Float, val deduct_amount: Float,
)

/** Held by the Store, under its lock; [food] names a menu food by id. */
class Vouchers(
    seed: List<SeedDouyinVoucher>,
    private val orders: MutableMap<Int, OrderWithDetailsOut>,
    private val orderList: OrderList,
    private val lock: Any,
    private val food: (Int) -> FoodRec,
) {
    private val codes = seed.associateBy { it.code }

    private fun redemption(code: String) =
        orderList.redemptions.entries.firstNotNullOfOrNull { (orderId, list) -> list.firstOrNull { it.voucher_code == code }?.let { orderId to it } }

    /** A known, unused code. */
    private fun usable(code: String): SeedDouyinVoucher {
        val v = codes[code] ?: throw ApiError(Codes.NOT_FOUND, "券码无效")
        if (redemption(code) != null) throw ApiError(Codes.BAD_REQUEST, "券码已使用")
        return v
    }

    fun verify(code: String): VoucherVerifyReplyOut = synchronized(lock) {
        val v = usable(code)
        val options = v.options.map { o ->
            val products = o.products.map { p ->
                val f = food(p.food_id)
                VoucherComboProductOut(f.id, f.name_zh, f.name_ug, p.quantity, f.price)
            }
            VoucherComboOptionOut(o.option_label, products, products.sumOf { (it.price * it.quantity).toDouble() }.toFloat())
        }
        VoucherVerifyReplyOut("T$code", listOf(VoucherCertificateOut(
            v.code, "C$code", "S${v.sku_title.hashCode().toUInt()}", v.sku_title, v.voucher_type, v.face_value, v.pay_amount,
            v.expire_time, "", v.mapped, options,
        )))
    }

    /**
     * Uses the code up. With deduct_order its face value comes off the total of the order [orderId]
     * (what checkout collects); otherwise it pays its dishes, which an order takes with its
     * voucher_code ([order]).
     */
    fun redeem(code: String, orderId: Int, deductOrder: Boolean): VoucherRedeemReplyOut = synchronized(lock) {
        val v = usable(code)
        val order = if (orderId > 0) orders[orderId] ?: throw ApiError(Codes.NOT_FOUND, "订单不存在") else null
        if (order != null && order.order.status != ORDER_UNPAID) throw ApiError(Codes.BAD_REQUEST, "订单已结账")
        if (deductOrder && order == null) throw ApiError(Codes.BAD_REQUEST, "抵扣订单时必须指定订单")
        val id = 10_000L + orderList.redemptions.values.sumOf { it.size }
        val r = VoucherRedemptionOut(
            id = id, voucher_code = code, verify_id = "V$code", sku_title = v.sku_title, voucher_type = v.voucher_type,
            face_value = v.face_value, pay_amount = v.pay_amount, deduct_amount = if (deductOrder) v.face_value else 0f,
            order_id = orderId.toLong(), order_no = order?.order?.order_no ?: "",
        )
        orderList.redemptions[orderId] = orderList.redemptions[orderId].orEmpty() + r
        if (deductOrder) orders[orderId] = order!!.copy(order = order.order.copy(
            total_price = (Math.round((order.order.total_price - v.face_value) * 100) / 100.0).coerceAtLeast(0.0)))
        VoucherRedeemReplyOut(id, r.verify_id, code, v.sku_title, v.face_value, v.pay_amount, r.deduct_amount)
    }

    /**
     * The order [orderId] takes the dishes of the redeemed [code]: the redemption moves onto it
     * (it must be on no order yet, or on this one), once.
     */
    fun order(code: String, orderId: Int, orderNo: String) = synchronized(lock) {
        val (on, r) = redemption(code) ?: throw ApiError(Codes.BAD_REQUEST, "券码未核销")
        if (on != 0 && on != orderId) throw ApiError(Codes.BAD_REQUEST, "该券已用于其他订单")
        if (orders[orderId]?.details.orEmpty().any { it.voucher_code == code }) throw ApiError(Codes.BAD_REQUEST, "该券已下单")
        orderList.redemptions[on] = orderList.redemptions[on].orEmpty() - r
        orderList.redemptions[orderId] = orderList.redemptions[orderId].orEmpty() + r.copy(order_id = orderId.toLong(), order_no = orderNo)
    }
}
