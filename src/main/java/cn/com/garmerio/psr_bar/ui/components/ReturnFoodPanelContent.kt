/*
 * Draws a fixed 400 by 600 dp card where the user enters how much of one ordered food to return or
 * transfer. An instance is built with two wording flags, a state snapshot from the view model and
 * the order line. Calling the instance then emits the layout. Every shown value is read from that
 * state or order line. Keyboard presses only send intents to the view model, so the numbers on
 * screen change only when a new state is passed in on a later composition. The bottom section gets
 * the same view model.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.vm.comp.return_food_quantity_panel.ReturnFoodQuantityPanelContract
import cn.com.garmerio.psr_bar.vm.comp.return_food_quantity_panel.ReturnFoodQuantityPanelViewModel

/**
 * isTransfer switches the title and the second label between transfer and return wording. rtl
 * picks which food name field is shown. orderDetail drives the first label pair, while state
 * drives the name, the keyboard and the highlighted value.
 */
class ReturnFoodPanelContent(
    private val isTransfer: Boolean,
    private val rtl: Boolean,
    private val state: ReturnFoodQuantityPanelContract.State,
    private val viewModel: ReturnFoodQuantityPanelViewModel,
    private val orderDetail: OrderDetail
) {
    /**
     * As an operator, invoke lets callers write ReturnFoodPanelContent(...)() inside a composable.
     */
    @Composable
    operator fun invoke() {
        // The modifier order matters. clip comes before background so the white fill gets the
        // rounded corners. padding comes after background so the 16 dp inset sits inside the white
        // area. wrapContentWidth centres the narrower column in the card.
        Row(
            modifier = Modifier
                .width(400.dp)
                .height(600.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(OkColor.white)
                .padding(16.dp)
                .wrapContentWidth(Alignment.CenterHorizontally),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The fixed 240 dp width bounds the value row and the keyboard below it.
            Column(
                Modifier.width(240.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = stringResource(if (isTransfer) R.string.please_enter_the_quantity_to_transfer else R.string.please_enter_the_quantity_to_return))
                Spacer(modifier = Modifier.height(18.dp))
                // When rtl is true the name comes from food_name_ug, otherwise from food_name_zh,
                // both read from state.orderDetail.
                Text(
                    text = if (rtl) state.orderDetail.food_name_ug else state.orderDetail.food_name_zh,
                    color = OkColor.grayLight1,
                    fontSize = 16.sp
                )
                Spacer(modifier = Modifier.height(18.dp))
                // SpaceBetween spreads two labels and two 80 dp value fields across the 240 dp
                // column.
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = stringResource(
                            if (orderDetail.food_is_particlable) R.string.already_weight else R.string.already_quantity
                        ),
                        color = OkColor.grayLight1,
                        fontSize = 14.sp
                    )
                    // For food_is_particlable items a food_weight of 1.5 shows as "1.5Kg".
                    // Otherwise a food_quantity of 3 shows as "3".
                    Text(
                        text = if (orderDetail.food_is_particlable)
                            "${orderDetail.food_weight}Kg" else "${orderDetail.food_quantity}",
                        modifier = Modifier.width(80.dp),
                        fontFamily = dinFamily,
                        textAlign = TextAlign.Center
                    )
                    // There are four possible labels: weight or quantity, crossed with transfer or
                    // return.
                    Text(
                        text = stringResource(
                            if (orderDetail.food_is_particlable) {
                                if (isTransfer) R.string.transfer_weight else R.string.return_weight
                            } else {
                                if (isTransfer) R.string.transfer_quantity else R.string.return_quantity
                            }
                        ),
                        color = OkColor.grayLight1,
                        fontSize = 14.sp
                    )
                    // This value is drawn in pinkDark so it stands apart from the figure beside
                    // it.
                    Text(
                        text = if (state.orderDetail.food_is_particlable) "${state.foodWeight}Kg" else "${state.orderDetail.food_quantity}",
                        modifier = Modifier.width(80.dp),
                        color = OkColor.pinkDark,
                        fontFamily = dinFamily,
                        textAlign = TextAlign.Center
                    )
                }
                Spacer(modifier = Modifier.height(32.dp))
                // Each key callback wraps its input in a Contract Intent and hands it to
                // setIntent. The digit the keyboard reports passes through unchanged as it.
                // particlable comes from state, not from the constructor's orderDetail.
                ReturnKeyBoard(
                    onKeyPressed = {
                        viewModel.setIntent(
                            ReturnFoodQuantityPanelContract.Intent.OnNumberClick(
                                it
                            )
                        )
                    },
                    onDotPressed = { viewModel.setIntent(ReturnFoodQuantityPanelContract.Intent.OnDotClick) },
                    onBackspacePressed = { viewModel.setIntent(ReturnFoodQuantityPanelContract.Intent.OnBackspaceClick) },
                    isDotEnabled = state.orderDetail.food_is_particlable
                )
                Spacer(modifier = Modifier.height(32.dp))
                // Bottom section is always laid out left-to-right, whatever the locale
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    // The section receives the view model itself, so its actions reach the same
                    // view model as the keyboard.
                    ReturnFoodPanelContentSection(viewModel)
                }
            }
        }
    }
}

/**
 * The cancel and confirm buttons under the keypad. Both only send intents; the view model checks
 * the amount on confirm and answers through its side effects.
 */
@Composable
fun ReturnFoodPanelContentSection(viewModel: ReturnFoodQuantityPanelViewModel) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clip(RoundedCornerShape(8.dp))
                .background(OkColor.gradientSecondary)
                .clickable { viewModel.setIntent(ReturnFoodQuantityPanelContract.Intent.OnDismiss) },
            contentAlignment = Alignment.Center
        ) {
            Text(text = stringResource(R.string.cancel), color = OkColor.white, fontSize = 16.sp)
        }
        Spacer(modifier = Modifier.width(16.dp))
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clip(RoundedCornerShape(8.dp))
                .background(OkColor.gradientPrimary)
                .clickable { viewModel.setIntent(ReturnFoodQuantityPanelContract.Intent.OnConfirm) },
            contentAlignment = Alignment.Center
        ) {
            Text(text = stringResource(R.string.confirm), color = OkColor.white, fontSize = 16.sp)
        }
    }
}
