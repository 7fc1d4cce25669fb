/*
 * Builds the checkout screen of the order held in DataHolder. CheckoutScreen reads state from
 * CheckoutViewModel and sends the load intents when it enters composition, then draws three
 * columns: the order (its lines, gifts, voucher deductions and total), the payment methods with the
 * member, gift card, round-off and plate number, and the amounts with the cash keypad and the
 * button that settles the order, or WeChat Pay's and Alipay's options (payment code scanned, QR
 * code, personal QR code). The cash confirm dialog, the success dialog, the exemptions
 * panel, the member search panel, the member password dialog and the customer gift panel are drawn
 * above the layout only while their state flags are set, and report back through intents.
 */
package cn.com.garmerio.psr_bar.ui.screens

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.OnlinePaymentOption
import cn.com.garmerio.psr_bar.constants.PaymentMethodOption
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.ui.activities.MainActivity
import cn.com.garmerio.psr_bar.ui.components.ExemptionsPanel
import cn.com.garmerio.psr_bar.ui.components.ResultDialog
import cn.com.garmerio.psr_bar.ui.components.SimpleDialog
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.utils.CodeUtils
import cn.com.garmerio.psr_bar.vm.CheckoutContract.Intent
import cn.com.garmerio.psr_bar.vm.CheckoutContract.SideEffect
import cn.com.garmerio.psr_bar.vm.CheckoutContract.State
import cn.com.garmerio.psr_bar.vm.CheckoutViewModel
import coil3.compose.AsyncImage
import com.blankj.utilcode.util.LogUtils
import es.dmoral.toasty.Toasty
import org.koin.androidx.compose.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

/**
 * Screen entry point; the view model comes from Koin unless one is passed in.
 */
@Composable
fun CheckoutScreen(
    viewModel: CheckoutViewModel = koinViewModel(),
    modifier: Modifier = Modifier
) {
    // Orbit's collectAsState is given the current lifecycle state as the lifecycle state at which
    // it collects the view model's state.
    val lifecycle by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    // value is the State snapshot for this composition, and every panel below reads from this one
    // object.
    val state = viewModel.collectAsState(lifecycle).value
    // This is read from the composition's layout direction and sent to the view model once, below,
    // as SetRtl.
    val isRTL = LocalLayoutDirection.current == LayoutDirection.Rtl

    // Keyed on Unit, so these intents go out once when the screen enters composition, not on each
    // recomposition. SetRtl is sent first, then the loads. setIntent drops the Job that
    // handleIntents returns, so nothing here waits for a load to finish.
    LaunchedEffect(Unit) {
        viewModel.setIntent(Intent.SetRtl(isRTL))
        viewModel.setIntent(Intent.LoadCheckoutMode)
        viewModel.setIntent(Intent.IsFastFoodOrder)
        viewModel.setIntent(Intent.LoadStaff)
        viewModel.setIntent(Intent.LoadPaymentMethods)
        viewModel.setIntent(Intent.LoadCheckoutOrder)
        viewModel.setIntent(Intent.LoadPersonalQrCodes)
    }

    // A payment reported through ShowSuccess waits in this dialog, as the success flag's does.
    var successMsg by remember { mutableStateOf<String?>(null) }
    // The context serves the toasts and, for PrintBitmap, is cast to MainActivity; if it is not a
    // MainActivity, the safe cast gives null and the bitmap is not printed.
    val context = LocalContext.current
    // Side effects are handled as they arrive. ShowSuccess only stores its text in successMsg,
    // which the success dialog below reads.
    viewModel.collectSideEffect {
        when (it) {
            is SideEffect.ShowToast -> Toasty.info(context, it.msg).show()
            is SideEffect.ShowError -> {
                // A null error message falls back to the same "未知错误" text in both the log and the
                // toast.
                LogUtils.d("CheckoutScreenError: ${it.error.message ?: "未知错误"}")
                Toasty.error(context, it.error.message ?: "未知错误", Toast.LENGTH_LONG).show()
            }
            is SideEffect.PrintBitmap -> (context as? MainActivity)?.printBitmapInMainActivity(it.bitmap)
            is SideEffect.ShowSuccess -> successMsg = it.msg
            is SideEffect.SwitchToMainFragment -> MainNav.backToStart()
            // A payment code read while WeChat Pay or Alipay scans it: charged at once.
            is SideEffect.JustifyFocus -> viewModel.setIntent(
                if (viewModel.container.stateFlow.value.let { s -> s.paymentMethods[s.activePaymentMethodIndex].id } == PaymentMethodOption.WECHAT) {
                    // The method is read from the container's current state when the side effect
                    // arrives, not from the composed state, which can lag a recomposition behind.
                    // Only WECHAT leads to the WeChat bill; every other method id, cash included,
                    // sends MakeAlipayActiveScanBill.
                    Intent.MakeWechatActiveScanBill
                } else {
                    Intent.MakeAlipayActiveScanBill
                }
            )
        }
    }

    // The hardware scanner (HotSpot's keyboard scan mode) reads the customer's payment code while
    // WeChat Pay or Alipay is on active scan; each code read goes to ReceiveBarcode.
    val method = state.paymentMethods.getOrNull(state.activePaymentMethodIndex)?.id
    // getOrNull turns an index outside the list into a null method, so isScanning is false instead
    // of throwing. Scanning needs both the method and that same method's own option on
    // ACTIVE_SCAN: for example, Alipay active with only wechatCurPaymentOption on ACTIVE_SCAN
    // gives false.
    val isScanning = (method == PaymentMethodOption.WECHAT && state.wechatCurPaymentOption == OnlinePaymentOption.ACTIVE_SCAN) ||
        (method == PaymentMethodOption.ALIPAY && state.alipayCurPaymentOption == OnlinePaymentOption.ACTIVE_SCAN)
    // Each code read is handed as it is to ReceiveBarcode, and what happens to it is left to the
    // view model.
    BarcodeScanEffect(isScanning) { viewModel.setIntent(Intent.ReceiveBarcode(it)) }

    // The three columns share the width left after the padding and the two 12dp gaps in the ratio
    // 1 : 1 : 1.2, so the amount panel gets 1.2 / 3.2 of it, which is 37.5 %.
    Row(
        modifier = modifier
            .fillMaxSize()
            .background(OkColor.black)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Back only sends OnBack; the view model decides where it leads.
        CheckoutOrderPanel(state, Modifier.weight(1f), onBack = { viewModel.setIntent(Intent.OnBack) })
        CheckoutOptionsPanel(state, viewModel, Modifier.weight(1f))
        CheckoutAmountPanel(state, viewModel, Modifier.weight(1.2f))
    }

    // Each overlay below is composed after the Row and only while its flag is set. Since the flags
    // live in the view model's state, closing an overlay means sending an intent. This dialog
    // shows payable, received and change as the state holds them.
    if (state.isCashReceiveConfirmDialogShown) {
        SimpleDialog(
            title = stringResource(R.string.cash_payment),
            message = "${stringResource(R.string.receivable)}: ¥${state.payablePrice}\n" +
                "${stringResource(R.string.received)}: ¥${state.incomingMoney}\n" +
                "${stringResource(R.string.return_money)}: ¥${state.returnMoney}",
            confirmText = stringResource(R.string.confirm_receipt),
            cancelText = stringResource(R.string.cancel),
            onDismiss = { viewModel.setIntent(Intent.DismissCashReceiveConfirmDialog) },
            onConfirm = { viewModel.setIntent(Intent.OnCashReceiveConfirm) }
        )
    }

    // This dialog shows for either the success flag or a ShowSuccess message. The message, if any,
    // becomes the title; otherwise the generic success text is used. Confirming clears successMsg
    // locally and also sends DismissSuccessDialog for the flag.
    if (state.isSuccessDialogShown || successMsg != null) {
        ResultDialog(
            title = successMsg ?: stringResource(R.string.payment_success),
            icon = R.drawable.ic_check_circle,
            onConfirm = {
                successMsg = null
                viewModel.setIntent(Intent.DismissSuccessDialog)
            }
        )
    }

    // orderPrice is a string, and one that does not parse as a number gives an order amount of
    // 0.0: "" gives 0.0, while "58.5" gives 58.5.
    if (state.isExemptionsPanelShown) {
        ExemptionsPanel(
            orderAmount = state.orderPrice.toDoubleOrNull() ?: 0.0,
            onRequestDismiss = { viewModel.setIntent(Intent.DismissExemptionsPanel) },
            onConfirm = { viewModel.setIntent(Intent.OnExemptionConfirm(it)) }
        )
    }

    if (state.isMemberSearchPanelShown) {
        MemberSearchPanel(state, viewModel)
    }

    // The password typed here is held in state as memberPasswordInput and masked by the text
    // field. ConfirmMemberPasswordAndCheckout carries no value, so the view model works from that
    // state. Cancel and dismiss both send DismissMemberPasswordDialog.
    if (state.isMemberPasswordDialogShown) {
        AlertDialog(
            onDismissRequest = { viewModel.setIntent(Intent.DismissMemberPasswordDialog) },
            title = { Text(stringResource(R.string.member_balance_checkout_password_title)) },
            text = {
                CheckoutTextField(
                    state.memberPasswordInput, stringResource(R.string.pay_password_hint), isPassword = true
                ) { viewModel.setIntent(Intent.OnMemberPasswordChange(it)) }
            },
            confirmButton = {
                DialogTextButton(stringResource(R.string.confirm), OkColor.carrot) { viewModel.setIntent(Intent.ConfirmMemberPasswordAndCheckout) }
            },
            dismissButton = {
                DialogTextButton(stringResource(R.string.cancel)) { viewModel.setIntent(Intent.DismissMemberPasswordDialog) }
            }
        )
    }

    if (state.isCustomerGiftPanelShown) {
        CustomerGiftPanel(state, viewModel)
    }
}

/** The order: back, its lines and gifts, the voucher deductions and the order total. */
@Composable
private fun CheckoutOrderPanel(state: State, modifier: Modifier, onBack: () -> Unit) {
    Column(
        modifier = modifier.checkoutPanel()
    ) {
        // clickable comes before padding, so the vertical padding is inside the tap area.
        Row(
            modifier = Modifier.clickable(onClick = onBack).padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(painterResource(R.drawable.ic_back), contentDescription = null, modifier = Modifier.size(24.dp))
            Text(stringResource(R.string.back), fontSize = 16.sp, modifier = Modifier.padding(start = 8.dp))
        }
        Text(stringResource(R.string.checkout), fontSize = 22.sp, color = OkColor.grayDark3)
        // The list takes weight 1f, so it gets the leftover height and the amount lines stay at
        // the panel's bottom, while the list scrolls when the order is long.
        LazyColumn(modifier = Modifier.weight(1f).padding(vertical = 8.dp)) {
            // Order lines, then gifts, then one line per voucher all sit in one lazy list; gift
            // rows differ only by the gift tag.
            items(state.orderFoods) { CheckoutFoodRow(it, state.isRtl, gift = false) }
            items(state.orderGiftFoods) { CheckoutFoodRow(it, state.isRtl, gift = true) }
            // Each map entry shows its key as the label and its face value as the amount.
            items(state.voucherFaceValues.entries.toList()) { (code, amount) ->
                AmountLine(code, "¥$amount")
            }
        }
        // The douyin coupon line appears only for a positive deduction.
        if (state.douyinCouponDeduct > 0f) {
            AmountLine(stringResource(R.string.douyin_coupon_deduct), "-¥${state.douyinCouponDeduct}")
        }
        // orderPrice is shown as the string the state holds, without reformatting.
        AmountLine(stringResource(R.string.total), "¥${state.orderPrice}")
    }
}

@Composable
private fun CheckoutFoodRow(food: Food, isRtl: Boolean, gift: Boolean) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // The name follows isRtl: Uyghur when right-to-left, Chinese otherwise.
        Text(if (isRtl) food.name_ug else food.name_zh, fontSize = 15.sp, modifier = Modifier.weight(1f))
        if (gift) Text(stringResource(R.string.gift), fontSize = 12.sp, color = OkColor.carrot, modifier = Modifier.padding(end = 8.dp))
        // For a food with is_particlable, the weight is shown after the x instead of the quantity.
        Text("x${if (food.is_particlable) food.weight else food.quantity}", fontSize = 15.sp, modifier = Modifier.width(56.dp))
        // The price is printed as it is, without two-decimal formatting.
        Text("¥${food.price}", fontSize = 15.sp, fontFamily = dinFamily)
    }
}

@Composable
private fun AmountLine(label: String, value: String, color: Color = OkColor.grayDark3) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        // The label always uses the same grey; only the value takes the color argument.
        Text(label, fontSize = 16.sp, color = OkColor.grayNatural, modifier = Modifier.weight(1f))
        Text(value, fontSize = 20.sp, color = color, fontFamily = dinFamily)
    }
}

/** The payment methods, the member, the gift card, the round-off and the plate number. */
@Composable
private fun CheckoutOptionsPanel(state: State, viewModel: CheckoutViewModel, modifier: Modifier) {
    Column(
        modifier = modifier.checkoutPanel(),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Methods are drawn in list order, and a tap sends the row's index, the same index that
        // activePaymentMethodIndex is compared with. The active row takes the method's own color,
        // with a white icon and text.
        state.paymentMethods.forEachIndexed { index, method ->
            val active = index == state.activePaymentMethodIndex
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (active) method.color else OkColor.grayLight4)
                    .clickable { viewModel.setIntent(Intent.TogglePaymentMethod(index)) }
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(painterResource(method.icon), contentDescription = null, modifier = Modifier.size(28.dp),
                    tint = if (active) OkColor.white else OkColor.grayDark3)
                Text(method.name, fontSize = 16.sp, color = if (active) OkColor.white else OkColor.grayDark3,
                    modifier = Modifier.padding(start = 12.dp))
            }
        }
        // With no member selected, only the entry button shows; with one, its name, phone and
        // balance show beside a clear button.
        val member = state.selectedMember
        if (member == null) {
            OptionButton(stringResource(R.string.member_entry)) { viewModel.setIntent(Intent.ShowMemberSearchPanel) }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("${member.name}  ${member.phone}", fontSize = 15.sp)
                    Text("${stringResource(R.string.member_balance_label)}: ¥${member.balance}", fontSize = 14.sp, color = OkColor.carrot)
                }
                OptionButton(stringResource(R.string.clear)) { viewModel.setIntent(Intent.ClearMember) }
            }
        }
        // The deduction line appears only when it is positive, formatted to two decimals, so 12.5
        // shows as "-¥12.50".
        if (state.customerGiftDeductionAmount > 0.0) {
            AmountLine(stringResource(R.string.customer_gift_deduction), "-¥${"%.2f".format(state.customerGiftDeductionAmount)}", OkColor.carrot)
        }
        OptionButton(stringResource(R.string.customer_gift_payment)) { viewModel.setIntent(Intent.ShowCustomerGiftPanel) }
        // The gift card and round-off buttons only open their panels; the round-off panel's result
        // comes back through OnExemptionConfirm.
        OptionButton("抹零") { viewModel.setIntent(Intent.ShowExemptionsPanel) }
        // Every keystroke sends SetPlateNumber, and the field shows state.plateNumber, so what the
        // user sees is the view model's state.
        CheckoutTextField(state.plateNumber, stringResource(R.string.input_plate_number)) {
            viewModel.setIntent(Intent.SetPlateNumber(it))
        }
    }
}

/** One of the screen's three white panels. */
private fun Modifier.checkoutPanel() = fillMaxHeight().clip(RoundedCornerShape(12.dp)).background(OkColor.white).padding(16.dp)

/** A dialog's text button. */
@Composable
private fun DialogTextButton(text: String, color: Color = Color.Unspecified, onClick: () -> Unit) {
    // clickable before padding makes the 12dp padding part of the tap area.
    Text(text, Modifier.clickable(onClick = onClick).padding(12.dp), color = color)
}

@Composable
private fun OptionButton(text: String, onClick: () -> Unit) {
    // Clip, background and then clickable come before the inner padding, so the ripple and the tap
    // area follow the rounded shape, padding included.
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(OkColor.gradientPrimary)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        color = OkColor.white,
        fontSize = 15.sp
    )
}

@Composable
private fun CheckoutTextField(value: String, placeholder: String, isPassword: Boolean = false, onValueChange: (String) -> Unit) {
    // A password field is masked with PasswordVisualTransformation; other fields show the text as
    // typed, on a single line.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(placeholder, fontSize = 13.sp) },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None
    )
}

/** Receivable, received and change, the cash keypad, and the button that settles the order. */
@Composable
private fun CheckoutAmountPanel(state: State, viewModel: CheckoutViewModel, modifier: Modifier) {
    Column(
        modifier = modifier.checkoutPanel(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        AmountLine(stringResource(R.string.receivable), "¥${state.payablePrice}", OkColor.carrot)
        // This is the same active-method lookup as in CheckoutScreen; an index outside the list
        // gives null, and the panel then shows only the receivable line.
        val method = state.paymentMethods.getOrNull(state.activePaymentMethodIndex)?.id
        // The received and change amounts and the keypad appear only for cash.
        if (method == PaymentMethodOption.CASH) {
            AmountLine(stringResource(R.string.received), "¥${state.incomingMoney}")
            AmountLine(stringResource(R.string.return_money), "¥${state.returnMoney}")
            // The keypad has four rows of three keys, and the last row holds the dot, 0 and
            // backspace.
            listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf(".", "0", "⌫")).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    row.forEach { key ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(56.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(OkColor.grayLight4)
                                .clickable {
                                    // "." and "⌫" have their own intents, and every other key
                                    // sends its digit string, so "7" becomes
                                    // OnNumberKeyClick("7"). Building the received amount from the
                                    // keys is left to the view model.
                                    viewModel.setIntent(
                                        when (key) {
                                            "." -> Intent.OnDotClick
                                            "⌫" -> Intent.OnBackspaceClick
                                            else -> Intent.OnNumberKeyClick(key)
                                        }
                                    )
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // Backspace shows an icon and keeps its key as the content
                            // description.
                            if (key == "⌫") {
                                Icon(painterResource(R.drawable.ic_delete), contentDescription = key, modifier = Modifier.size(28.dp))
                            } else {
                                Text(key, fontSize = 26.sp, fontFamily = dinFamily)
                            }
                        }
                    }
                }
            }
        }
        // The spacer takes the remaining height, which pushes the method's action to the panel's
        // bottom.
        Spacer(modifier = Modifier.weight(1f))
        // Only cash, member card, WeChat and Alipay get an action; any other method, or none,
        // leaves this area empty.
        when (method) {
            // This sends OnCashCheckClick only; the cash confirm dialog above appears when the
            // state's flag is set.
            PaymentMethodOption.CASH -> OptionButton(stringResource(R.string.confirm_receipt)) {
                viewModel.setIntent(Intent.OnCashCheckClick)
            }
            // The member card button only opens the password dialog; the payment intent is sent
            // from that dialog's confirm button.
            PaymentMethodOption.MEMBER_CARD -> OptionButton(stringResource(R.string.member_card_payment)) {
                viewModel.setIntent(Intent.ShowMemberPasswordDialog)
            }
            // The QR url is passed only while isQRCodeLoaded is set, a flag that WeChat Pay and
            // Alipay share; otherwise the panel gets null and offers the load button.
            PaymentMethodOption.WECHAT -> OnlinePaymentPanel(
                state.wechatCurPaymentOption, state.wechatBarCode, state.wechatQrCodeUrl.takeIf { state.isQRCodeLoaded },
                state.personalWechatQrCode, state.isWechatActivePolling, state.isWechatPassivePolling,
                onOption = { viewModel.setIntent(Intent.ToggleWechatPaymentOption(it)) },
                onLoadQrCode = { viewModel.setIntent(Intent.LoadWechatPassiveScanQrCode) },
                onPersonalConfirm = { viewModel.setIntent(Intent.OnPersonalWechatConfirm) }
            )
            // Alipay uses the same wiring, with its own state fields and intents.
            PaymentMethodOption.ALIPAY -> OnlinePaymentPanel(
                state.alipayCurPaymentOption, state.alipayBarCode, state.alipayQrCodeUrl.takeIf { state.isQRCodeLoaded },
                state.personalAlipayQrCode, state.isAlipayActivePolling, state.isAlipayPassivePolling,
                onOption = { viewModel.setIntent(Intent.ToggleAlipayPaymentOption(it)) },
                onLoadQrCode = { viewModel.setIntent(Intent.LoadAlipayPassiveScanQrCode) },
                onPersonalConfirm = { viewModel.setIntent(Intent.OnPersonalAlipayConfirm) }
            )
            else -> {}
        }
    }
}

/**
 * WeChat Pay or Alipay: its options (the scanner reads the customer's payment code, the customer
 * scans the order's QR code, or the merchant's own QR code), and the chosen one's part: the code
 * read, the QR code (once loaded), or the personal QR image with the cashier's confirmation.
 * While the option's trade waits for payment (its polling flag), the panel says so.
 */
@Composable
private fun OnlinePaymentPanel(
    option: OnlinePaymentOption, barCode: String, qrCode: String?, personalQrCode: String,
    isActivePolling: Boolean, isPassivePolling: Boolean,
    onOption: (OnlinePaymentOption) -> Unit, onLoadQrCode: () -> Unit, onPersonalConfirm: () -> Unit
) {
    // The panel shows three option chips; the one equal to option is highlighted, and a tap sends
    // that chip's option through onOption.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf(
            OnlinePaymentOption.ACTIVE_SCAN to R.string.active_scan,
            OnlinePaymentOption.PASSIVE_SCAN to R.string.passive_scan,
            OnlinePaymentOption.PERSONAL_QR_CODE to R.string.personal_qr_code
        ).forEach { (o, label) ->
            Text(
                stringResource(label),
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (o == option) OkColor.carrot else OkColor.grayLight4)
                    .clickable { onOption(o) }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                color = if (o == option) OkColor.white else OkColor.grayDark3,
                fontSize = 15.sp
            )
        }
    }
    when (option) {
        // With ACTIVE_SCAN, the code read so far is shown as the state holds it.
        OnlinePaymentOption.ACTIVE_SCAN -> Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(painterResource(R.drawable.ic_scan), contentDescription = null, modifier = Modifier.size(28.dp))
            Text(barCode, fontSize = 18.sp, fontFamily = dinFamily, modifier = Modifier.padding(start = 12.dp))
        }
        // A null or empty url shows the load button instead of a QR code.
        OnlinePaymentOption.PASSIVE_SCAN -> if (qrCode.isNullOrEmpty()) {
            OptionButton(stringResource(R.string.get_qr_code), onLoadQrCode)
        } else {
            // remember(qrCode) builds the bitmap once per url instead of on every recomposition.
            Image(
                remember(qrCode) { CodeUtils.str2qrBitmap(qrCode).asImageBitmap() },
                contentDescription = stringResource(R.string.payment_qr_code),
                modifier = Modifier.size(200.dp)
            )
        }
        OnlinePaymentOption.PERSONAL_QR_CODE -> {
            // An empty image url shows the not-set text, but the confirm button is offered either
            // way.
            if (personalQrCode.isEmpty()) {
                Text(stringResource(R.string.not_set_qr_code), fontSize = 15.sp, color = OkColor.grayNatural)
            } else {
                // A set personal QR image is loaded from its url by Coil's AsyncImage.
                AsyncImage(model = personalQrCode, contentDescription = stringResource(R.string.personal_qr_code), modifier = Modifier.size(200.dp))
            }
            OptionButton(stringResource(R.string.confirm_receipt), onPersonalConfirm)
        }
    }
    // The waiting text shows only when the polling flag matches the option on screen, so the
    // personal QR option never shows it.
    if ((option == OnlinePaymentOption.ACTIVE_SCAN && isActivePolling) || (option == OnlinePaymentOption.PASSIVE_SCAN && isPassivePolling)) {
        Text(stringResource(R.string.loading), fontSize = 15.sp, color = OkColor.carrot)
    }
}

/** Search a member by phone or member number; a found member is picked by tapping it. */
@Composable
private fun MemberSearchPanel(state: State, viewModel: CheckoutViewModel) {
    AlertDialog(
        onDismissRequest = { viewModel.setIntent(Intent.DismissMemberSearchPanel) },
        title = { Text(stringResource(R.string.member_entry)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The keyword field shows memberSearchKeyword and sends every change as
                // OnMemberSearchKeywordChange.
                CheckoutTextField(state.memberSearchKeyword, stringResource(R.string.member_entry_hint)) {
                    viewModel.setIntent(Intent.OnMemberSearchKeywordChange(it))
                }
                // A search runs only when this button is tapped, not as the keyword changes.
                OptionButton(stringResource(R.string.search)) { viewModel.setIntent(Intent.SearchMembers) }
                LazyColumn {
                    itemsIndexed(state.memberSearchResults) { _, m ->
                        Text(
                            "${m.name}  ${m.phone}  ¥${m.balance}",
                            modifier = Modifier.fillMaxWidth().clickable {
                                // The member is selected before the panel is dismissed, and both
                                // intents go to the view model in that order.
                                viewModel.setIntent(Intent.SelectMember(m))
                                viewModel.setIntent(Intent.DismissMemberSearchPanel)
                            }.padding(vertical = 10.dp),
                            fontSize = 15.sp
                        )
                    }
                }
            }
        },
        confirmButton = {
            DialogTextButton(stringResource(R.string.cancel)) { viewModel.setIntent(Intent.DismissMemberSearchPanel) }
        }
    )
}

/** Query a customer's gift card by phone: its balance, per-use limit and this order's deduction. */
@Composable
private fun CustomerGiftPanel(state: State, viewModel: CheckoutViewModel) {
    // Apply-and-continue only sends DismissCustomerGiftPanel, as do a back press and an outside
    // tap; the other button sends ClearCustomerGift instead of closing.
    AlertDialog(
        onDismissRequest = { viewModel.setIntent(Intent.DismissCustomerGiftPanel) },
        title = { Text(stringResource(R.string.customer_gift_checkout_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The phone field shows customerGiftPhone and sends every change as
                // SetCustomerGiftPhone; a query runs only from the button below.
                CheckoutTextField(state.customerGiftPhone, stringResource(R.string.customer_gift_phone_input_hint)) {
                    viewModel.setIntent(Intent.SetCustomerGiftPhone(it))
                }
                OptionButton(stringResource(R.string.customer_gift_query_button)) {
                    viewModel.setIntent(Intent.QueryCustomerGiftByPhone)
                }
                // The gift lines appear only once a query result is in state.
                state.customerGiftQueryResult?.let { gift ->
                    AmountLine(stringResource(R.string.customer_gift_balance_label), "¥${gift.remaining_amount}")
                    AmountLine(stringResource(R.string.customer_gift_per_use_limit_label), "¥${gift.per_use_limit}")
                    // The deduction is formatted to two decimals, so 8.0 shows as "¥8.00"; the
                    // remaining-payable line shows the same payablePrice as the amount panel.
                    AmountLine(stringResource(R.string.customer_gift_deduction), "¥${"%.2f".format(state.customerGiftDeductionAmount)}", OkColor.carrot)
                    AmountLine(stringResource(R.string.customer_gift_remaining_payable), "¥${state.payablePrice}")
                }
                // A blank message draws nothing.
                if (state.customerGiftCheckoutMessage.isNotBlank()) {
                    Text(state.customerGiftCheckoutMessage, color = OkColor.carrot, fontSize = 14.sp)
                }
            }
        },
        confirmButton = {
            DialogTextButton(stringResource(R.string.customer_gift_apply_and_continue), OkColor.carrot) { viewModel.setIntent(Intent.DismissCustomerGiftPanel) }
        },
        dismissButton = {
            DialogTextButton(stringResource(R.string.clear)) { viewModel.setIntent(Intent.ClearCustomerGift) }
        }
    )
}
