/*
 * UI tests that drive the app's voucher panel and then check what the backend recorded. Each test
 * launches the app and calls verify first. That call logs in as admin, opens a table, picks order
 * 1 when asked, opens the panel, types the code into the second text field and taps verify.
 * Afterwards the tests query the backend through api: redemptions gives an order's redemption
 * list, and voucherLines gives the voucher-paid dishes of a table's first order.
 */
package cn.com.garmerio.psr_bar

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Douyin vouchers on the order-food screen: verify, redeem cash or combo, rescan, the redemptions. */
class VoucherRedeemTest : AppTest() {
    /** The [table]'s screen, its order 1 picked when [order], then the voucher panel and [code] verified. */
    private fun AppDriver.verify(table: String, code: String, order: Boolean = false) {
        pinLogin(ADMIN, ADMIN_PIN)
        // The lazy message puts the screen's texts into the IllegalStateException when the table
        // never appears.
        check(waitFor(table)) { texts() }
        tap(table)
        // Waiting for a menu dish makes sure the table's screen has loaded before order 1 or the
        // voucher button is tapped.
        check(waitFor("乌苏啤酒")) { texts() }
        if (order) {
            check(waitFor("订单 1")) { texts() }
            tap("订单 1")
        }
        tap(string(R.string.voucher_redeem))
        type(1, code) // the panel's code field, after the menu's search
        tap(string(R.string.voucher_verify))
    }

    /** A backend call as another device (the cashier's login). */
    private fun api(method: String, path: String, body: String? = null): JSONObject = Backend.api(method, path, body)

    /**
     * Reads data.list of the reply; its length counts the code's redemptions against that order
     * id.
     */
    private fun redemptions(orderId: Int): JSONArray = api("GET", "voucher/redemptions?order_id=$orderId").getJSONObject("data").getJSONArray("list")

    /** The table's first open order's voucher lines, food id to quantity, each paid by [code]. */
    private fun voucherLines(tableId: Int, code: String): Map<Int, Int> {
        // Only the first order in the reply is read; a table with no order makes getJSONObject(0)
        // throw.
        val details = api("GET", "order/list-by-table/$tableId").getJSONArray("data").getJSONObject(0).getJSONArray("details")
        // Lines with source_type 2 are the voucher's own. If a food id repeats, associate keeps
        // the last quantity.
        return (0 until details.length()).map { details.getJSONObject(it) }.filter { it.getInt("source_type") == 2 }.associate {
            assertEquals(code, it.getString("voucher_code"))
            assertEquals(0.0, it.getDouble("price"), 0.001)
            it.getInt("food_id") to it.getInt("food_quantity")
        }
    }

    @Test
    fun aCodeIsVerifiedToItsCertificate() {
        val app = AppDriver.launch()
        // An unknown code shows 券码无效 but leaves the panel open, so the next code is typed into the
        // same field.
        app.verify("大厅1号", "600999999999")
        assertTrue(app.waitFor("券码无效"))
        app.type(1, "600100000001")
        app.tap(app.string(R.string.voucher_verify))
        assertTrue(app.texts().toString(), app.waitFor("50元代金券"))
        assertTrue(app.shows("面值 ¥50") && app.shows("实付 ¥45") && app.shows("有效期至 2027-12-31 23:59:59"))
        assertTrue(app.shows("代金券，可抵扣 ¥50"))
    }

    @Test
    fun aCashVoucherIsDeductedFromThePickedOrder() {
        val app = AppDriver.launch()
        // With order 1 picked, the deduction goes to that order, which is why redemptions(1) holds
        // exactly this code for 50.
        app.verify("大厅2号", "600100000001", order = true)
        assertTrue(app.waitFor("50元代金券"))
        app.tap(app.string(R.string.voucher_redeem_btn))
        assertTrue(app.toasts().toString(), app.waitFor("已核销，本单抵扣 ¥50.00"))
        assertFalse("the panel closed", app.shows("50元代金券"))
        val r = redemptions(1).getJSONObject(0)
        assertEquals("600100000001", r.getString("voucher_code"))
        assertEquals(50.0, r.getDouble("deduct_amount"), 0.001)
    }

    @Test
    fun aCodeIsUsedOnceAndARefusedRedemptionKeepsThePanel() {
        val app = AppDriver.launch()
        app.verify("大厅2号", "600100000001", order = true)
        assertTrue(app.waitFor("50元代金券"))
        // Redeeming through the backend between verify and the app's tap makes the app's own
        // redeem meet a code that is already used.
        api("POST", "voucher/douyin/redeem", """{"code":"600100000001","order_id":1,"deduct_order":true}""") // another device
        app.tap(app.string(R.string.voucher_redeem_btn))
        assertTrue(app.toasts().toString(), app.waitFor("券码已使用"))
        assertTrue("the panel stays", app.shows("50元代金券"))
        // The single redemption is the backend call's; the refused tap added none.
        assertEquals(1, redemptions(1).length())

        app.tap(app.string(R.string.voucher_rescan))
        app.type(1, "600100000001")
        app.tap(app.string(R.string.voucher_verify))
        // The count reaches 2 only if verifying the used code after a rescan is refused too.
        assertTrue(app.waitUntil { app.toasts().count { it == "券码已使用" } == 2 })
    }

    @Test
    fun aComboVoucherOrdersTheChosenOptionsDishes() {
        val app = AppDriver.launch()
        app.verify("大厅1号", "600200000001")
        assertTrue(app.waitFor("双人畅饮套餐"))
        assertTrue(app.shows(app.string(R.string.voucher_choose_option)))
        app.tap("石榴汁薯条")
        app.tap(app.string(R.string.voucher_redeem_order_btn))
        assertTrue(app.toasts().toString(), app.waitFor("团购已核销并下单"))
        // Only the chosen option's dishes are ordered, as voucher lines priced 0.
        assertEquals(mapOf(302 to 2, 404 to 1), voucherLines(1, "600200000001"))
        val order = api("GET", "order/list-by-table/1").getJSONArray("data").getJSONObject(0).getJSONObject("order")
        // Every line is paid by the voucher, so the new order's total stays 0.
        assertEquals(0.0, order.getDouble("total_price"), 0.001)
        assertEquals("the redemption goes with its order", 1, redemptions(order.getInt("id")).length())
    }

    @Test
    fun dishesPickedByHandKeepToTheVouchersLimits() {
        val app = AppDriver.launch()
        app.verify("大厅2号", "600300000001", order = true)
        assertTrue(app.waitFor(app.string(R.string.voucher_manual_hint)))
        app.type(1, "薯条") // the picker's search
        // Two taps on + give one dish, because the voucher allows at most one.
        repeat(2) { app.tap("+") } // one at most
        app.type(1, "烤包子")
        repeat(4) { app.tap("+") } // three at most
        app.type(1, "青岛纯生")
        // This dish is not in the voucher, so no voucher line is expected for it.
        app.tap("+") // not in the voucher
        app.tap(app.string(R.string.voucher_redeem_order_btn))
        assertTrue(app.toasts().toString(), app.waitFor("团购已核销并下单"))
        assertEquals(mapOf(404 to 1, 402 to 3), voucherLines(2, "600300000001"))
    }

    @Test
    fun rescanClearsThePanelAndTheScannerFillsTheCode() {
        val app = AppDriver.launch()
        app.verify("大厅1号", "600100000001")
        assertTrue(app.waitFor("50元代金券"))
        app.tap(app.string(R.string.voucher_rescan))
        assertFalse(app.shows("50元代金券"))
        "600200000001".forEach { app.key(it.toString()) } // the hardware scanner types the code
        app.key("ENTER")
        assertTrue(app.texts().toString(), app.waitFor("600200000001"))
        app.tap(app.string(R.string.voucher_verify))
        assertTrue(app.waitFor("双人畅饮套餐"))
    }

    @Test
    fun anOrdersRedemptionsShowWithItsVoucherDishes() {
        val app = AppDriver.launch()
        app.verify("大厅2号", "600200000001", order = true)
        assertTrue(app.waitFor("双人畅饮套餐"))
        app.tap("纯生烤串")
        app.tap(app.string(R.string.voucher_redeem_order_btn))
        assertTrue(app.texts().toString(), app.waitFor(app.string(R.string.voucher_group_paid)))
        assertTrue(app.shows(" ¥88"))

        // Going back and picking the order again checks that the group-paid line is reloaded with
        // the order and adds no redemption.
        app.tap("← 返回") // later, the order picked again
        app.tap("大厅2号")
        assertTrue(app.waitFor("订单 1"))
        app.tap("订单 1")
        assertTrue(app.texts().toString(), app.waitFor(app.string(R.string.voucher_group_paid)) && app.waitFor(" ¥88"))
        assertEquals(1, redemptions(1).length())
    }
}
