/*
 * Draws the lines of an order that is already placed: OldOrderItem is one detail with its amount,
 * descriptions and line total, tapped for the food actions and with return and urge buttons;
 * VoucherGroupFooter closes a group of details paid by one group-buy voucher with its face value.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal

/**
 * One detail of a placed order. The amount is the weight for a food sold by weight, otherwise "x"
 * and the quantity; the line total is the price times quantity plus weight. A gift is marked as a
 * gift, and a detail paid by a group-buy voucher (source_type 2) carries the voucher tag.
 */
@Composable
fun OldOrderItem(
    orderFood: OrderDetail,
    isRTL: Boolean,
    onReturn: () -> Unit,
    onUrge: () -> Unit,
    onRowClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(OkColor.white)
            .clickable(onClick = onRowClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (orderFood.is_gift || orderFood.source_type == 2) {
            Box(
                modifier = Modifier.padding(end = 8.dp).clip(RoundedCornerShape(4.dp))
                    .background(if (orderFood.is_gift) OkColor.greenLight else OkColor.carrot)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(if (orderFood.is_gift) R.string.gift else R.string.voucher_tag),
                    color = OkColor.white,
                    fontSize = 12.sp
                )
            }
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = if (isRTL) orderFood.food_name_ug else orderFood.food_name_zh,
                color = OkColor.grayDark3,
                fontSize = 15.sp
            )
            // The detail's descriptions, in the current language, joined on one line.
            if (orderFood.descriptions.isNotEmpty()) {
                Text(
                    text = orderFood.descriptions.joinToString(" ") { (if (isRTL) it.name_ug else it.name_zh).orEmpty() },
                    color = OkColor.grayNatural,
                    fontSize = 12.sp
                )
            }
        }
        Text(
            text = if (orderFood.food_is_particlable) orderFood.food_weight.toString() else "x" + orderFood.food_quantity,
            modifier = Modifier.padding(horizontal = 8.dp),
            color = OkColor.grayDark1,
            fontFamily = dinFamily
        )
        Text(
            text = "¥" + (orderFood.price * (orderFood.food_quantity + orderFood.food_weight)).to2Decimal().removeTail(),
            modifier = Modifier.padding(horizontal = 8.dp),
            color = OkColor.carrot,
            fontFamily = dinFamily
        )
        Image(
            painter = painterResource(R.drawable.ic_new_urge),
            contentDescription = "",
            modifier = Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)).clickable(onClick = onUrge).padding(4.dp)
        )
        Image(
            painter = painterResource(R.drawable.ic_return),
            contentDescription = "",
            modifier = Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)).clickable(onClick = onReturn).padding(4.dp)
        )
    }
}

/**
 * The footer under the details of one group-buy voucher: the paid mark and the voucher's face
 * value.
 */
@Composable
fun VoucherGroupFooter(faceValue: Float) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.voucher_group_paid),
            color = OkColor.grayLight1,
            fontSize = 13.sp
        )
        Text(
            text = " ¥" + faceValue.to2Decimal().removeTail(),
            color = OkColor.carrot,
            fontSize = 13.sp,
            fontFamily = dinFamily
        )
    }
}
