/*
 * Lists the three online payment scan options, with no attached codes.
 */
package cn.com.garmerio.psr_bar.constants

enum class OnlinePaymentOption {
    ACTIVE_SCAN, PASSIVE_SCAN, PERSONAL_QR_CODE
}
