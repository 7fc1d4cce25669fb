/*
 * Chooses what the voucher redeem button shows from the order-food screen state and the voucher
 * certificate. An in-progress redemption takes precedence over everything else, and only after
 * that does the certificate's mapping or any manual counts pick between two white labels.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.data.VoucherCertificate
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.vm.OrderFoodContract

// Content of the redeem button: a spinner while redeeming, otherwise the label.
@Composable
internal fun RowScope.VoucherRedeemButtonContent(
    state: OrderFoodContract.State,
    cert: VoucherCertificate
) {
    // Checked first, so the spinner replaces either label while redeeming, whatever the
    // certificate's mapping.
    if (state.voucherRedeeming) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = OkColor.white, strokeWidth = 2.dp
        )
    } else if (cert.mapped || state.voucherManualCounts.isNotEmpty()) {
        // Chosen when the certificate is mapped or any manual count exists; for example, an
        // unmapped certificate with one manual count still gets this label.
        Text(
            text = stringResource(R.string.voucher_redeem_order_btn),
            color = OkColor.white
        )
    } else {
        // Reached only for an unmapped certificate with no manual counts.
        Text(
            text = stringResource(R.string.voucher_redeem_btn),
            color = OkColor.white
        )
    }
}
