/*
 * Exercises the gift-balance card page: listing with paging and search, creating a card, adding an
 * amount, adjusting a balance, and viewing a card's records. Tests reach the page through
 * openGifts. Several first reset the backend with an edited seed, splicing extra cards, usages or
 * settings into its JSON text. Field indexes passed to type count the page's search box as 0, so
 * dialog fields start at 1. Balances are checked as two-decimal texts in the detail, while success
 * messages carry a Double string such as 470.0.
 */
package cn.com.garmerio.psr_bar

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CustomerGiftPageTest : AppTest() {
    /**
     * Logs in, opens the page from its menu entry and waits for the text shown. check throws with
     * the visible texts when either wait fails. The default shown is a seeded card's phone; a test
     * that changes the list passes a text it knows is on the first page.
     */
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
        // Card 122 is the newest, so its row proves the first page has loaded.
        app.openGifts(CASHIER, CASHIER_PIN, "客人122")
        // A page holds the 20 newest cards, 122 down to 103, so 102 waits for the next page.
        assertTrue(app.texts().toString(), app.shows("客人103"))
        assertFalse(app.shows("客人102"))
        app.tap(app.string(R.string.load_more))
        // The next page holds cards 102 and 101 and the seeded cards after them.
        assertTrue(app.texts().toString(), app.waitFor("13912340001"))
        // Load more disappears once no page is left.
        assertFalse(app.shows(app.string(R.string.load_more)))

        app.type(0, "阿依")
        app.tap(app.string(R.string.search))
        // A search replaces the list instead of adding to it: the padded cards are gone.
        assertTrue(app.texts().toString(), app.waitUntil { !app.shows("客人122") && app.shows("阿依古丽·热合曼") })
        // the first card of a new list is selected: its detail shows the balance
        assertTrue(app.texts().toString(), app.shows("300.00"))

        // a card still listed stays selected; another one is selected by a tap
        app.type(0, "1391234000")
        // The new list still holds the selected card, so its 300.00 balance stays in the detail.
        app.tap(app.string(R.string.search))
        assertTrue(app.texts().toString(), app.waitFor("买买提江·艾力"))
        assertTrue(app.shows("300.00"))
        app.tap("买买提江·艾力")
        // A tap selects another card, and the detail switches to its balance.
        assertTrue(app.texts().toString(), app.waitFor("420.00"))
    }

    /** Fills the create dialog's phone, name, amount and per-use limit (field 0 is the search). */
    private fun AppDriver.fillCreate(phone: String, name: String, amount: String, limit: String) {
        // Fields 1 to 4 are phone, name, amount and per-use limit.
        type(1, phone)
        type(2, name)
        type(3, amount)
        type(4, limit)
    }

    @Test
    fun createACard() {
        val app = AppDriver.launch()
        app.openGifts()
        app.tap(app.string(R.string.add_customer_gift))
        // the server refuses a second card for a phone: the dialog stays open with the error
        app.fillCreate("13912340001", "新客", "88", "20")
        app.tap(app.string(R.string.confirm))
        assertTrue(app.texts().toString(), app.waitFor("该手机号已有赠送金账户"))
        // The phone label is still on screen, which shows that the dialog stayed open after the
        // server refused the request.
        assertTrue(app.shows(app.string(R.string.customer_gift_phone_input_label)))

        // Only the phone is retyped; the name, amount and limit typed before are kept.
        app.type(1, "13912340009")
        app.tap(app.string(R.string.confirm))
        assertTrue(app.texts().toString(), app.waitFor(app.string(R.string.customer_gift_create_success)))
        // A successful create closes the dialog.
        assertFalse(app.shows(app.string(R.string.customer_gift_phone_input_label)))
        // listed, and selected: its detail shows the amount and the limit
        assertTrue(app.texts().toString(), app.waitUntil { app.shows("¥88.00") && app.shows("88.00") && app.shows("20.00") })
    }

    @Test
    fun adminPasswordGatesCreating() {
        // Turns on the create password and sets it to 9527, so the add button asks for it first.
        Backend.stub.reset(seedWith {
            it.replace("\"enable_create_member_password\": false", "\"enable_create_member_password\": true")
                .replace("\"create_member_password\": \"\"", "\"create_member_password\": \"9527\"")
        })
        val app = AppDriver.launch()
        app.openGifts()
        app.tap(app.string(R.string.add_customer_gift))
        assertTrue(app.texts().toString(), app.shows(app.string(R.string.customer_gift_admin_verify_create)))
        app.type(1, "1234")
        app.tap(app.string(R.string.confirm))
        assertTrue(app.waitFor(app.string(R.string.admin_password_wrong)))
        // A wrong password never opens the create form.
        assertFalse(app.shows(app.string(R.string.customer_gift_phone_input_label)))

        app.type(1, "9527")
        app.tap(app.string(R.string.confirm))
        assertTrue(app.texts().toString(), app.waitFor(app.string(R.string.customer_gift_phone_input_label)))
        // the password checked goes with the request, which the server checks again
        app.fillCreate("13912340009", "新客", "88", "20")
        app.tap(app.string(R.string.confirm))
        assertTrue(app.texts().toString(), app.waitFor(app.string(R.string.customer_gift_create_success)))
    }

    /** Opens the gift page as the admin with the seed's first card (limit 100, 420 left) selected. */
    private fun AppDriver.openFirstCard() {
        // The card is tapped, not left at the default, because after a search or reload another
        // card may be selected. Its 420.00 balance confirms the detail has switched.
        openGifts()
        tap("买买提江·艾力")
        check(waitFor("420.00")) { texts() }
    }

    @Test
    fun addAnAmount() {
        val app = AppDriver.launch()
        app.openFirstCard()
        app.tap(app.string(R.string.customer_gift_add_amount))
        // Field 1 is the amount, field 2 the new per-use limit, field 3 the remark.
        app.type(1, "50")
        app.type(2, "80")
        app.type(3, "老客回馈")
        app.tap(app.string(R.string.confirm))
        // 420 + 50 = 470, written in the message as a Double.
        assertTrue(app.texts().toString(), app.waitFor(app.activity.getString(R.string.customer_gift_recharge_success, "470.0")))
        // the balance and the total grow by the amount; the card takes the new limit
        assertTrue(app.texts().toString(), app.shows("470.00") && app.shows("550.00") && app.shows("80.00"))
        // The remark is gone once the dialog closes.
        assertFalse(app.shows("老客回馈"))
    }

    @Test
    fun perUseLimitIsTheCardsOwnAndMustBePositive() {
        val app = AppDriver.launch()
        app.openFirstCard()
        app.tap(app.string(R.string.customer_gift_add_amount))
        // The dialog opens prefilled with this card's limit of 100.
        assertTrue(app.texts().toString(), app.shows("100"))
        app.type(1, "50")
        // A limit of 0 is refused before anything is sent.
        app.type(2, "0")
        app.tap(app.string(R.string.confirm))
        assertTrue(app.waitFor(app.string(R.string.please_input_valid_per_use_limit)))
        // The dialog shows the card's balance, and the detail behind it is unchanged.
        assertTrue(app.shows(app.activity.getString(R.string.customer_gift_balance_with_amount, "420.00")))
        assertTrue(app.shows("420.00"))

        // another card's dialog starts from that card's limit, its amount empty again
        app.tap(app.string(R.string.cancel))
        app.tap("阿依古丽·热合曼")
        app.tap(app.string(R.string.customer_gift_add_amount))
        // The second card's limit is 50, and the first card's 100 is not carried over.
        assertTrue(app.texts().toString(), app.shows("50") && !app.shows("100"))
    }

    @Test
    fun adjustTheBalance() {
        val app = AppDriver.launch()
        app.openFirstCard()
        app.tap(app.string(R.string.customer_gift_adjust_balance))
        app.tap(app.string(R.string.customer_gift_adjust_decrease))
        // 1000 is more than the 420 left, so the server refuses it.
        app.type(1, "1000")
        app.type(2, "核对")
        app.tap(app.string(R.string.confirm))
        // no more than remains can be taken: the dialog stays open with the server's error
        assertTrue(app.texts().toString(), app.waitFor("赠送金余额不足"))
        // The remark survives the failure, so only the amount needs retyping.
        assertTrue(app.shows("核对"))

        app.type(1, "20")
        app.tap(app.string(R.string.confirm))
        assertTrue(app.texts().toString(), app.waitFor(app.activity.getString(R.string.customer_gift_adjust_success, "400.0")))
        // 420 − 20 = 400 left, while the card's total stays 500 and the remark clears.
        assertTrue(app.texts().toString(), app.shows("400.00") && app.shows("500.00") && !app.shows("核对"))
    }

    @Test
    fun adjustTypeThreeTakesAllThatRemains() {
        val app = AppDriver.launch()
        app.openFirstCard()
        app.tap(app.string(R.string.customer_gift_adjust_balance))
        app.tap(app.string(R.string.clear))
        // The amount shows all 420 that remains.
        assertTrue(app.texts().toString(), app.shows("420"))
        // Typing 5 does not change the result: the adjustment still empties the card to 0.0.
        app.type(1, "5")
        app.tap(app.string(R.string.confirm))
        // a remark is required
        assertTrue(app.waitFor(app.string(R.string.please_input_adjustment_remark)))
        app.type(2, "注销")
        app.tap(app.string(R.string.confirm))
        assertTrue(app.texts().toString(), app.waitFor(app.activity.getString(R.string.customer_gift_adjust_success, "0.0")))
        assertTrue(app.texts().toString(), app.shows("0.00"))
    }

    /**
     * Matches by prefix because each record row is a single text. A trailing space in the prefix
     * ends the order number, so only that row matches.
     */
    private fun AppDriver.showsRow(start: String) = texts().any { it.startsWith(start) }

    @Test
    fun recordsOfACardByTypeAndPage() {
        // 22 uses of the seed's second card (limit 50, 300 given): 278 left
        Backend.stub.reset(seedWith {
            // The usages array is spliced in where the card's object closes, so it becomes a field
            // of that card. format puts i in both places, giving NO01 to NO22 at minutes 01 to 22,
            // so NO22 is the newest.
            it.replace("\"created_at\": \"2025-05-25 18:30:00\" }", "\"created_at\": \"2025-05-25 18:30:00\", \"usages\": [" +
                (1..22).joinToString(",") { i ->
                    """{ "order_id": $i, "order_no": "NO%02d", "used_amount": 1.0, "total_order_amount": 100.0, "created_at": "2025-06-02 12:%02d:00" }""".format(i, i)
                } + "] }")
        })
        val app = AppDriver.launch()
        app.openGifts()
        app.tap("阿依古丽·热合曼")
        app.tap(app.string(R.string.customer_gift_view_records))
        // newest first, 20 a page
        assertTrue(app.texts().toString(), app.waitUntil { app.showsRow("订单 NO22  订单金额 ¥100.00  已使用 ¥1.00  剩余 ¥278.00") })
        // 22 rows at 20 a page put NO22 down to NO03 first, leaving NO02 and NO01 for the next
        // page.
        assertFalse(app.showsRow("订单 NO02 "))
        app.tap(app.string(R.string.load_more))
        assertTrue(app.texts().toString(), app.waitUntil { app.showsRow("订单 NO01 ") })

        app.tap(app.string(R.string.customer_gift_add_amount))
        // 278 + 10 = 288.
        app.type(1, "10")
        app.tap(app.string(R.string.confirm))
        // The results of these waits are not checked; they only give the balance time to update
        // before the next step.
        app.waitFor("288.00")
        app.tap(app.string(R.string.customer_gift_adjust_balance))
        // No amount is typed: clearing takes whatever remains, and the remark is all it needs.
        app.tap(app.string(R.string.clear))
        app.type(2, "注销")
        app.tap(app.string(R.string.confirm))
        app.waitFor("0.00")

        app.tap(app.string(R.string.customer_gift_recharge_records))
        // The recharge row shows the amount added and the card's limit of 50.
        assertTrue(app.texts().toString(), app.waitUntil { app.showsRow("赠送金额 ¥10.00  单次限额 50.00  艾力·买买提") })
        app.tap(app.string(R.string.customer_gift_adjustment_records))
        // type 3 took the whole 288 that remained
        assertTrue(app.texts().toString(), app.waitUntil { app.showsRow("清空 ¥288.00  调整后 ¥0.00  艾力·买买提  注销") })

        // another card's detail shows none of this card's records
        app.tap("买买提江·艾力")
        assertTrue(app.texts().toString(), app.waitFor("420.00"))
        // Records belong to their card; selecting another card does not show them.
        assertFalse(app.texts().toString(), app.showsRow("清空 ¥288.00"))
    }
}
