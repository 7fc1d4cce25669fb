/*
 * Maps order states to integer codes: unpaid 1, paid 2, temporary 3.
 */
package cn.com.garmerio.psr_bar.constants

enum class OrderStatus(val value: Int) {
    UNPAID(1),      // 未支付
    PAID(2),        // 已支付
    TEMPORARY(3)    // 临时订单
}
