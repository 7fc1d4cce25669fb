/*
 * Draws the lines of an order, one row style for all: OrderItem is one food of an order being put
 * together, with its amount, descriptions and line total, tapped to edit and with a delete button;
 * GiftItem is one gifted food, marked as a gift, with a delete button; OldOrderItem is one detail
 * of a placed order, tapped for the food actions and with urge and return buttons; VoucherGroupFooter
 * closes a group of details paid by one group-buy voucher with its face value. orderBodyItems lays
 * the ordered foods and then the gifts into a lazy list, each list counting its own indexes.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal

/**
 * The row every order line is drawn with: an optional tag (gift, voucher), the name with the
 * descriptions under it, the amount, the line total where there is one, then the line's buttons.
 * The amount is the weight for a food sold by weight, otherwise "x" and the quantity; the line total
 * is the price times quantity plus weight.
 */
@Composable
private fun OrderLine(
    tag: Int?,
    tagColor: Color,
    name: String,
    descriptions: String,
    isParticlable: Boolean,
    quantity: Int,
    weight: Float,
    total: String?,
    isForReceipt: Boolean,
    onClick: (() -> Unit)?,
    buttons: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (isForReceipt) OkColor.grayLight5 else OkColor.white)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (tag != null) {
            Box(
                modifier = Modifier.padding(end = 8.dp).clip(RoundedCornerShape(4.dp)).background(tagColor)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(text = stringResource(tag), color = OkColor.white, fontSize = 12.sp)
            }
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(text = name, color = OkColor.grayDark3, fontSize = 15.sp)
            // The line's descriptions, in the current language, joined on one line.
            if (descriptions.isNotEmpty()) {
                Text(text = descriptions, color = OkColor.grayNatural, fontSize = 12.sp)
            }
        }
        Text(
            text = if (isParticlable) weight.toString() else "x$quantity",
            modifier = Modifier.padding(horizontal = 8.dp),
            color = OkColor.grayDark1,
            fontFamily = dinFamily
        )
        if (total != null) {
            Text(
                text = "¥$total",
                modifier = Modifier.padding(horizontal = 8.dp),
                color = OkColor.carrot,
                fontFamily = dinFamily
            )
        }
        buttons()
    }
}

/** One of a line's buttons: an icon in a 32dp tap target. */
@Composable
private fun LineButton(icon: Int, onClick: () -> Unit) {
    Image(
        painter = painterResource(icon),
        contentDescription = "",
        modifier = Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)).clickable(onClick = onClick).padding(4.dp)
    )
}

/**
 * One ordered food. isForReceipt draws the line on the grey receipt background instead of white.
 */
@Composable
fun OrderItem(
    food: Food,
    isRTL: Boolean,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    isForReceipt: Boolean = false,
) {
    OrderLine(
        tag = null, tagColor = OkColor.greenLight,
        name = if (isRTL) food.displayNameUg() else food.displayNameZh(),
        descriptions = food.descriptions.joinToString(" ") { (if (isRTL) it.name_ug else it.name_zh).orEmpty() },
        isParticlable = food.is_particlable, quantity = food.quantity, weight = food.weight,
        total = (food.price * (food.quantity + food.weight)).to2Decimal(),
        isForReceipt = isForReceipt, onClick = onEdit
    ) {
        LineButton(R.drawable.ic_delete, onDelete)
    }
}

/**
 * One gifted food: a gift mark, the name and the amount, with a delete button; a gift has no
 * line total and no edit action. isForReceipt draws it on the grey receipt background, as
 * OrderItem does.
 */
@Composable
fun GiftItem(food: Food, isRTL: Boolean, onDelete: () -> Unit, isForReceipt: Boolean = false) {
    OrderLine(
        tag = R.string.gift, tagColor = OkColor.greenLight,
        name = if (isRTL) food.displayNameUg() else food.displayNameZh(),
        descriptions = "",
        isParticlable = food.is_particlable, quantity = food.quantity, weight = food.weight,
        total = null, isForReceipt = isForReceipt, onClick = null
    ) {
        LineButton(R.drawable.ic_delete, onDelete)
    }
}

/**
 * One detail of a placed order. A gift is marked as a gift, and a detail paid by a group-buy
 * voucher (source_type 2) carries the voucher tag.
 */
@Composable
fun OldOrderItem(
    orderFood: OrderDetail,
    isRTL: Boolean,
    onReturn: () -> Unit,
    onUrge: () -> Unit,
    onRowClick: () -> Unit,
) {
    OrderLine(
        tag = if (orderFood.is_gift) R.string.gift else if (orderFood.source_type == 2) R.string.voucher_tag else null,
        tagColor = if (orderFood.is_gift) OkColor.greenLight else OkColor.carrot,
        name = if (isRTL) orderFood.food_name_ug else orderFood.food_name_zh,
        descriptions = orderFood.descriptions.joinToString(" ") { (if (isRTL) it.name_ug else it.name_zh).orEmpty() },
        isParticlable = orderFood.food_is_particlable, quantity = orderFood.food_quantity, weight = orderFood.food_weight,
        total = (orderFood.price * (orderFood.food_quantity + orderFood.food_weight)).to2Decimal().removeTail(),
        isForReceipt = false, onClick = onRowClick
    ) {
        LineButton(R.drawable.ic_new_urge, onUrge)
        LineButton(R.drawable.ic_return, onReturn)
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

/**
 * List content of the order body: the ordered foods first, then the gifts. Each list passes its
 * own index, so the first gift reports 0 whatever number of foods comes before it.
 */
internal fun orderBodyItems(
    orderFoods: List<Food>,
    orderGiftFoods: List<Food>,
    isRTL: Boolean,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onGiftDelete: (Int) -> Unit,
    scope: LazyListScope,
) {
    scope.itemsIndexed(orderFoods) { index, orderFood ->
        OrderBodyItemContent(orderFood, isRTL, onEdit, index, onDelete)
    }
    scope.itemsIndexed(orderGiftFoods) { index, orderGiftFood ->
        OrderBodyGiftContent(orderGiftFood, isRTL, onGiftDelete, index)
    }
}
