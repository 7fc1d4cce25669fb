package cn.com.garmerio.psr_bar

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CustomerGiftPageTest : AppTest() {
    private fun AppDriver.openGifts(name: String = ADMIN, pin: String = ADMIN_PIN, shown: String = "13912340001") {
        pinLogin(name, pin)
        check(waitFor(string(R.string.customer_gift))) { texts() }
        tap(string(R.string.customer_gift))
        check(waitFor(shown)) { texts() }
    }

    @Test
    fun cardsPageSearchAndSelect() {
        // 22 more cards than the seed's: the first page holds the 20 newest
        Backend.stub.reset(seedWith { s ->
            s.replace("\"customer_gifts\": [", "\"customer_gifts\": [" + (101..122).joinToString("") {
                """{ "id": $it, "phone": "1380000${it}0", "customer_name": "客人$it", "total_amount": 100.0, "created_at": "2025-06-02 10:00:00" },"""
            })
        })
        val app = AppDriver.launch()
        app.openGifts(CASHIER, CASHIER_PIN, "客人122")
        assertTrue(app.texts().toString(), app.shows("客人103"))
        assertFalse(app.shows("客人102"))
        app.tap(app.string(R.string.load_more))
        assertTrue(app.texts().toString(), app.waitFor("13912340001"))
        assertFalse(app.shows(app.string(R.string.load_more)))

        app.type(0, "阿依")
        app.tap(app.string(R.string.search))
        assertTrue(app.texts().toString(), app.waitUntil { !app.shows("客人122") && app.shows("阿依古丽·热合曼") })
        // the first card of a new list is selected: its detail shows the balance
        assertTrue(app.texts().toString(), app.shows("300.00"))

        // a card still listed stays selected; another one is selected by a tap
        app.type(0, "1391234000")
        app.tap(app.string(R.string.search))
        assertTrue(app.texts().toString(), app.waitFor("买买提江·艾力"))
        assertTrue(app.shows("300.00"))
        app.tap("买买提江·艾力")
        assertTrue(app.texts().toString(), app.waitFor("420.00"))
    }
}
