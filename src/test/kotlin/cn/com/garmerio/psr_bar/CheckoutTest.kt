/*
 * Drives the checkout screen from start to end and checks each result twice: on screen, and in the
 * order and bill that the backend then holds. Each test launches the app and opens checkout on
 * order 1, which is listed on table 2. It then taps and types as a cashier would, and reads the
 * order back with a GET. A payment is confirmed by tapping the same label twice: first the
 * screen's button, then the dialog's. Assertions pass the visible texts as their message, so a
 * failure shows what was on screen.
 */
package cn.com.garmerio.psr_bar

import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import android.graphics.Bitmap
import cn.com.garmerio.psr_bar.data.LocalPrinterSetting
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import com.sunmi.printerx.PrinterSdk
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CheckoutTest : AppTest() {
    /** GET [path] from the backend as the cashier. */
    private fun backend(path: String): JSONObject = Backend.api("GET", path)

    /**
     * Uses optJSONObject, so an order with no bill gives null rather than an exception; that is
     * why each caller adds !! before reading an amount.
     */
    private fun bill(orderId: Int) = backend("order/with-bill-and-details/$orderId").getJSONObject("data").optJSONObject("bill")

    /** The amount the checkout screen asks for. */
    private fun AppDriver.receivable() = texts().let { it[it.indexOf(string(R.string.receivable)) + 1] }

    @Test
    fun checkoutShowsTheOrderAndThePaymentMethods() {
        val app = AppDriver.launch()
        app.openCheckout()
        // The order's three lines must be listed before any payment is tried.
        assertTrue(app.texts().toString(), app.shows("乌苏啤酒(一打)") && app.shows("红柳羊肉串") && app.shows("干果拼盘"))
        assertTrue(app.texts().toString(), listOf("现金", "微信支付", "支付宝", "会员卡").all { app.shows(it) })
        assertTrue(app.shows(app.string(R.string.receivable)) && app.shows(app.string(R.string.confirm_receipt)))
    }

    @Test
    fun cashIsTypedOnTheKeypadShowsTheChangeAndSettlesTheOrder() {
        val app = AppDriver.launch()
        app.openCheckout()
        // The payable is read before the keypad is touched and loses its ¥ sign so it can be
        // subtracted. For order 1 it is 310, as the bill assertion below confirms.
        val payable = app.receivable().removePrefix("¥").toDouble()
        // Three backspaces clear the amount the keypad starts with, three characters as in 310, so
        // the typed digits replace it instead of being appended.
        repeat(3) { app.tap("⌫") }
        listOf("5", "0", "0", ".", "5").forEach { app.tap(it) }
        // Both the tendered amount and the change must show. The change is 500.5 − 310 = 190.5;
        // stripTrailingZeros drops a ".0", so a whole change such as 190.0 would be written as
        // ¥190.
        assertTrue(app.texts().toString(), app.shows("¥500.5") && app.shows("¥" + (500.5 - payable).toBigDecimal().stripTrailingZeros().toPlainString()))
        app.tap(app.string(R.string.confirm_receipt))
        app.tap(app.string(R.string.confirm_receipt)) // the dialog's
        assertTrue(app.texts().toString(), app.waitFor(app.string(R.string.payment_success)))
        app.tap(app.string(R.string.confirm))
        assertTrue(app.waitUntil { MainNav.currentRoute() == MainDestination.Main.route })
        // The bill records the 310 payable as cash, not the 500.5 typed on the keypad.
        assertEquals(310.0, bill(1)!!.getDouble("cash"), 0.001)
        // A settled order leaves table 2 with no open orders.
        assertEquals(0, backend("order/list-by-table/2").getJSONArray("data").length())
    }

    @Test
    fun plateNumberIsSavedToTheOrderBeforeItIsSettled() {
        val app = AppDriver.launch()
        app.openCheckout()
        // On the checkout screen, field 0 is the plate number.
        app.type(0, "新A12345")
        app.tap(app.string(R.string.confirm_receipt))
        app.tap(app.string(R.string.confirm_receipt))
        assertTrue(app.waitFor(app.string(R.string.payment_success)))
        assertEquals("新A12345", backend("order/with-details/1").getJSONObject("data").getJSONObject("order").getString("plate_number"))
    }

    @Test
    fun roundOffTakesItsAmountOffThePayable() {
        val app = AppDriver.launch()
        app.openCheckout()
        app.tap("抹零")
        // A round-off of 8 takes 310 down to 302.
        app.tap("8")
        app.tap("确定")
        assertTrue(app.texts().toString(), app.waitUntil { app.receivable() == "¥302" })
    }

    @Test
    fun cashVoucherRedeemedOnTheOrderIsTakenOffWhatIsCollected() {
        // The voucher is redeemed on the backend before launch, with deduct_order set, so the
        // order already carries the ¥50 deduction when checkout opens.
        Backend.api("POST", "voucher/douyin/redeem", """{"code":"600100000002","order_id":1,"deduct_order":true}""")
        val app = AppDriver.launch()
        app.openCheckout()
        // 310 − 50 = 260 is left to collect.
        assertTrue(app.texts().toString(), app.shows("-¥50.0") && app.receivable() == "¥260")
        app.tap(app.string(R.string.confirm_receipt))
        app.tap(app.string(R.string.confirm_receipt)) // the dialog's
        assertTrue(app.texts().toString(), app.waitFor(app.string(R.string.payment_success)))
        // Cash records only what was collected after the voucher.
        assertEquals(260.0, bill(1)!!.getDouble("cash"), 0.001)
    }

    @Test
    fun memberPaysFromTheBalanceWithThePayPassword() {
        val app = AppDriver.launch()
        app.openCheckout()
        app.tap(app.string(R.string.member_entry))
        app.type(1, "13999220001") // the dialog's field, after the plate number's
        app.tap(app.string(R.string.search))
        // Toasts are added to the failure message because a search error appears as a toast, not
        // as screen text.
        assertTrue(app.texts().toString() + app.toasts(), app.waitFor("阿依古丽·艾买提  13999220001  ¥500.0"))
        app.tap("阿依古丽·艾买提  13999220001  ¥500.0")
        assertTrue(app.shows("${app.string(R.string.member_balance_label)}: ¥500.0"))
        app.tap("会员卡")
        app.tap(app.string(R.string.member_card_payment))
        // The wrong pay password 0000 must be refused with a message while the dialog stays open.
        // That is why the same field is typed into again with 1234.
        app.type(1, "0000")
        app.tap(app.string(R.string.confirm))
        assertTrue(app.toasts().toString(), app.waitFor("会员支付密码错误"))
        app.type(1, "1234")
        app.tap(app.string(R.string.confirm))
        assertTrue(app.waitUntil { MainNav.currentRoute() == MainDestination.Main.route })
        // The whole 310 comes off the member's ¥500 balance.
        assertEquals(310.0, bill(1)!!.getDouble("member_balance"), 0.001)
    }

    @Test
    fun giftCardDeductionCappedByItsPerUseLimitAndARoundOffLowerWhatCashPays() {
        val app = AppDriver.launch()
        app.openCheckout()
        app.tap(app.string(R.string.customer_gift_payment))
        app.type(1, "13912340002") // balance ¥300, ¥50 a use
        app.tap(app.string(R.string.customer_gift_query_button))
        assertTrue(app.texts().toString(), app.waitFor("¥260"))
        app.tap(app.string(R.string.customer_gift_apply_and_continue))
        // The card holds ¥300, but its per-use limit caps the deduction at ¥50.
        assertTrue(app.shows("-¥50.00"))
        // a round-off is the cashier's: the bill records the parts sent
        app.tap("抹零")
        app.tap("1")
        app.tap("0")
        app.tap("确定")
        // 310 − 50 from the card − 10 rounded off = 250.
        assertTrue(app.texts().toString(), app.waitUntil { app.receivable() == "¥250" })
        app.tap(app.string(R.string.confirm_receipt))
        app.tap(app.string(R.string.confirm_receipt)) // the dialog's
        assertTrue(app.waitUntil { MainNav.currentRoute() == MainDestination.Main.route })
        assertEquals(50.0, bill(1)!!.getDouble("customer_gift"), 0.001)
        // The bill records each part of the payment separately: 50 from the gift card and 250 as
        // cash.
        assertEquals(250.0, bill(1)!!.getDouble("cash"), 0.001)
    }

    @Test
    fun paidOrderReceiptGoesToThePrinterThenTheMainScreen() {
        // The test printer is added to the SDK's list so the app finds a printer. The finally
        // block removes it again, so later tests do not see it.
        val printer = PrinterSdk.Printer()
        PrinterSdk.getInstance().printers.add(printer)
        try {
            val app = AppDriver.launch()
            app.openCheckout()
            // Set after checkout opens and before paying, so printing after the payment uses the
            // inner printer.
            LocalSettingUtils.setLocalPrinterSetting(LocalPrinterSetting(printerType = "SUNMI_INNER", useInnerPrinter = true))
            app.tap(app.string(R.string.member_entry))
            app.type(1, "13999220004") // no pay password: charged at once
            app.tap(app.string(R.string.search))
            app.tap(app.string(R.string.cancel)) // the search picked the member found
            app.tap("会员卡")
            app.tap(app.string(R.string.member_card_payment))
            assertTrue(app.waitUntil { MainNav.currentRoute() == MainDestination.Main.route })
            // The receipt reaches the printer as a Bitmap among the items its line API has been
            // sent.
            assertTrue(app.waitUntil { printer.lineApi().sent.filterIsInstance<Bitmap>().isNotEmpty() })
        } finally {
            PrinterSdk.getInstance().printers.remove(printer)
        }
    }

    @Test
    fun backLeavesTheOrderUnpaid() {
        val app = AppDriver.launch()
        app.openCheckout()
        app.tap(app.string(R.string.back))
        assertTrue(app.waitUntil { MainNav.currentRoute() != MainDestination.Checkout.route })
        // Going back sends no payment, so table 2 still lists order 1.
        assertEquals(1, backend("order/list-by-table/2").getJSONArray("data").length())
    }
}
