package cn.com.garmerio.psr_bar.data

import androidx.compose.ui.graphics.Color
import cn.com.garmerio.psr_bar.constants.PaymentMethodOption

/**
 * @Data 支付方式
 */
data class PaymentMethod(
    val id: PaymentMethodOption,
    val name: String,
    val icon: Int,
    val color: Color
)
