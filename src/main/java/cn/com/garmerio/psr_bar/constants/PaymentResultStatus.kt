/*
 * Maps payment outcomes to integer codes: success 1, failed 2, pending 3.
 */
package cn.com.garmerio.psr_bar.constants

/**
 * 支付结果
 */
enum class PaymentResultStatus(val value: Int) {
    PAYMENT_RESULT_STATUS_SUCCESS(1),
    PAYMENT_RESULT_STATUS_FAILED(2),
    PAYMENT_RESULT_STATUS_PENDING(3)
}
