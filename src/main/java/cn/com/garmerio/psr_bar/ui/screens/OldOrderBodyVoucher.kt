/*
 * Draws the footer of a voucher group from the face value found under the detail's voucher code.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.ui.screens.main.VoucherGroupFooter

// Footer of a voucher group; shows 0 when the voucher's face value is unknown.
internal class OldOrderBodyVoucher(
    private val voucherFaceValues: Map<String, Float>,
    private val orderFood: OrderDetail
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // For example, if voucherFaceValues maps this detail's code to 50f, the footer receives
        // 50f.
        VoucherGroupFooter(voucherFaceValues[orderFood.voucher_code] ?: 0f)
    }
}
