package cn.com.garmerio.psr_bar

import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.stub.backend.Trade
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** WeChat Pay and Alipay on the checkout screen; the providers' stand-in answers unpaid until a test pays. */
class OnlinePaymentTest : AppTest() {
    /** Table 大厅2号's open order 1 (¥310), on the checkout screen, paid by [method]. */
    private fun AppDriver.openCheckout(method: String) {
        openCheckout()
        tap(method)
    }

    /** The hardware scanner reads [code]: its keys, then Enter. */
    private fun AppDriver.scan(code: String) {
        code.forEach { key(it.toString()) }
        key("ENTER")
    }

    /** The next poll: the main looper's clock 5 s on, and time for the query. */
    private fun AppDriver.nextPoll() {
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        idle(1000)
    }

    private fun trade(provider: String) = Backend.stub.payments.latest(1, provider)

    private fun unpaid() = Backend.api("GET", "order/list-by-table/2").getJSONArray("data").length() == 1

    private fun paidBy(provider: String) =
        Backend.api("GET", "order/with-bill-and-details/1").getJSONObject("data").getJSONObject("bill").getDouble(provider)

    /** The success dialog, then the main screen. */
    private fun AppDriver.confirmSuccess() {
        assertTrue(texts().toString() + toasts(), waitFor(string(R.string.payment_success)))
        tap(string(R.string.confirm))
        assertTrue(waitUntil { MainNav.currentRoute() == MainDestination.Main.route })
    }

    /** [code] read by the scanner with [method] chosen is charged; the trade is polled until paid. */
    private fun scannedCodeIsChargedAndPolledUntilPaid(method: String, provider: String, code: String) {
        val app = AppDriver.launch()
        app.openCheckout(method)
        app.scan(code)
        assertTrue(app.waitUntil { trade(provider)?.authCode == code })
        assertTrue(app.texts().toString(), app.waitFor(app.string(R.string.loading)))
        app.nextPoll()
        assertTrue(app.shows(app.string(R.string.loading)) && unpaid()) // an unpaid trade never settles the order
        trade(provider)!!.state = Trade.SUCCESS
        app.nextPoll()
        assertTrue(app.waitFor(app.string(R.string.payment_success)))
        assertFalse(app.shows(app.string(R.string.loading))) // paid: the polling stops
        app.confirmSuccess()
        assertEquals(310.0, paidBy(provider), 0.001)
    }

    /** The QR code [method] loads for the customer is polled until paid. */
    private fun qrCodeShownToTheCustomerIsPolledUntilPaid(method: String, provider: String) {
        val app = AppDriver.launch()
        app.openCheckout(method)
        app.tap(app.string(R.string.passive_scan))
        app.tap(app.string(R.string.get_qr_code))
        assertTrue(app.texts().toString(), app.waitFor(app.string(R.string.payment_qr_code)))
        assertEquals(Trade.NOTPAY, trade(provider)!!.state)
        trade(provider)!!.state = Trade.SUCCESS
        app.nextPoll()
        app.confirmSuccess()
        assertEquals(310.0, paidBy(provider), 0.001)
    }

    @Test
    fun wechatPaymentCodeReadByTheScannerIsChargedAndPolledUntilPaid() =
        scannedCodeIsChargedAndPolledUntilPaid("微信支付", "wechat", "134567890123456789")

    @Test
    fun wechatQrCodeShownToTheCustomerIsPolledUntilPaid() = qrCodeShownToTheCustomerIsPolledUntilPaid("微信支付", "wechat")

    @Test
    fun alipayPaymentCodeReadByTheScannerIsChargedAndPolledUntilPaid() =
        scannedCodeIsChargedAndPolledUntilPaid("支付宝", "alipay", "284567890123456789")

    @Test
    fun alipayQrCodeShownToTheCustomerIsPolledUntilPaid() = qrCodeShownToTheCustomerIsPolledUntilPaid("支付宝", "alipay")

    @Test
    fun personalQrCodeShowsTheMerchantsImageAndTheCashiersConfirmationSettles() {
        val app = AppDriver.launch()
        app.openCheckout("微信支付")
        app.tap(app.string(R.string.personal_qr_code))
        assertTrue(app.waitUntil { app.texts().count { it == app.string(R.string.personal_qr_code) } == 2 }) // the tab, the image
        app.tap(app.string(R.string.confirm_receipt))
        app.confirmSuccess()
        assertEquals(310.0, paidBy("wechat"), 0.001)
        assertEquals(null, trade("wechat"))
    }

    @Test
    fun leavingTheScreenStopsThePolling() {
        val app = AppDriver.launch()
        app.openCheckout("微信支付")
        app.tap(app.string(R.string.passive_scan))
        app.tap(app.string(R.string.get_qr_code))
        assertTrue(app.waitFor(app.string(R.string.payment_qr_code)))
        app.tap("支付宝")
        app.tap(app.string(R.string.passive_scan))
        app.tap(app.string(R.string.get_qr_code))
        assertTrue(app.waitUntil { trade("alipay") != null })
        app.tap(app.string(R.string.back))
        assertTrue(app.waitUntil { MainNav.currentRoute() != MainDestination.Checkout.route })
        trade("wechat")!!.state = Trade.SUCCESS
        trade("alipay")!!.state = Trade.SUCCESS
        repeat(2) { app.nextPoll() }
        assertTrue(unpaid()) // no query came to settle it
    }
}
