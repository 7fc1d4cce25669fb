/*
 * Draws the lines of an order that is being put together: OrderItem is one ordered food with its
 * amount, descriptions and line total, tapped to edit and with a delete button; GiftItem is one
 * gifted food, marked as a gift, with a delete button. orderBodyItems lays the ordered foods and
 * then the gifts into a lazy list, each list counting its own indexes.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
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
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.utils.to2Decimal

/**
 * One ordered food. The amount is the weight for a food sold by weight, otherwise "x" and the
 * quantity; the line total is the price times quantity plus weight. isForReceipt draws the line on
 * the grey receipt background instead of white.
 */
@Composable
fun OrderItem(
    food: Food,
    isRTL: Boolean,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    isForReceipt: Boolean = false,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (isForReceipt) OkColor.grayLight5 else OkColor.white)
            .clickable(onClick = onEdit)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = if (isRTL) food.displayNameUg() else food.displayNameZh(),
                color = OkColor.grayDark3,
                fontSize = 15.sp
            )
            // The food's descriptions, in the current language, joined on one line.
            if (food.descriptions.isNotEmpty()) {
                Text(
                    text = food.descriptions.joinToString(" ") { (if (isRTL) it.name_ug else it.name_zh).orEmpty() },
                    color = OkColor.grayNatural,
                    fontSize = 12.sp
                )
            }
        }
        Text(
            text = if (food.is_particlable) food.weight.toString() else "x" + food.quantity,
            modifier = Modifier.padding(horizontal = 8.dp),
            color = OkColor.grayDark1,
            fontFamily = dinFamily
        )
        Text(
            text = "¥" + (food.price * (food.quantity + food.weight)).to2Decimal(),
            modifier = Modifier.padding(horizontal = 8.dp),
            color = OkColor.carrot,
            fontFamily = dinFamily
        )
        Image(
            painter = painterResource(R.drawable.ic_delete),
            contentDescription = "",
            modifier = Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)).clickable(onClick = onDelete).padding(4.dp)
        )
    }
}

/**
 * One gifted food: a gift mark, the name and the amount, with a delete button; a gift has no
 * line total and no edit action. isForReceipt draws it on the grey receipt background, as
 * OrderItem does.
 */
@Composable
fun GiftItem(food: Food, isRTL: Boolean, onDelete: () -> Unit, isForReceipt: Boolean = false) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (isForReceipt) OkColor.grayLight5 else OkColor.white)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.padding(end = 8.dp).clip(RoundedCornerShape(4.dp)).background(OkColor.greenLight)
                .padding(horizontal = 6.dp, vertical = 2.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(text = stringResource(R.string.gift), color = OkColor.white, fontSize = 12.sp)
        }
        Text(
            text = if (isRTL) food.displayNameUg() else food.displayNameZh(),
            modifier = Modifier.weight(1f),
            color = OkColor.grayDark3,
            fontSize = 15.sp
        )
        Text(
            text = if (food.is_particlable) food.weight.toString() else "x" + food.quantity,
            modifier = Modifier.padding(horizontal = 8.dp),
            color = OkColor.grayDark1,
            fontFamily = dinFamily
        )
        Image(
            painter = painterResource(R.drawable.ic_delete),
            contentDescription = "",
            modifier = Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)).clickable(onClick = onDelete).padding(4.dp)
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
