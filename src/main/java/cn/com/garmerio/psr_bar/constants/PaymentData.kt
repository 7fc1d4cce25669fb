package cn.com.garmerio.psr_bar.constants

import androidx.compose.ui.graphics.Color

/**
 * 支付数据项
 */
data class PaymentData(
    val name: String,
    val percentage: Float,
    val color: Color
)
