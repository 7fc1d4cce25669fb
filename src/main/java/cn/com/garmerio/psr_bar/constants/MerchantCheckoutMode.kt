/*
 * Maps the two merchant checkout styles to integer status codes.
 */
package cn.com.garmerio.psr_bar.constants

enum class MerchantCheckoutMode(val status: Int) {
    BAR_MODE(1), // 开台式
    CASHIER_MODE(2) // 收银式
}
