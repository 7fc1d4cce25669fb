/*
 * Drives the member page end to end through AppDriver against the backend stub's seed. Each test
 * logs in, opens the member list and works one member's panel by tapping labels and typing into
 * numbered fields. The private AppDriver extensions carry the shared steps: opening the page,
 * reading a figure, searching, recharging and adjusting points. The tests check both the panel's
 * figures and the messages or dialogs the app answers with. The companion object holds the seed
 * members' names and phone and the recharge password, and one test swaps in a seed with a
 * create-member password.
 */
package cn.com.garmerio.psr_bar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MemberPageTest : AppTest() {
    /**
     * Waits for the newest member rather than for the page title, so the first page of the list
     * has loaded before any test taps. Each check fails with the screen's texts as its message.
     */
    private fun AppDriver.openMembers(name: String = ADMIN, pin: String = ADMIN_PIN) {
        pinLogin(name, pin)
        check(waitFor(string(R.string.member))) { texts() }
        tap(string(R.string.member))
        check(waitFor(NEWEST)) { texts() }
    }

    /** The text shown after [label] (a figure of the selected member). */
    private fun AppDriver.valueOf(label: String): String? = texts().let { it.getOrNull(it.indexOf(label) + 1) }

    /** Searches for the seed's first member (page 2 of the list) and selects it. */
    private fun AppDriver.selectFirstMember() {
        // Field 0 is the search box. The search replaces the list, so waiting until the newest
        // member leaves the screen shows that the search has answered.
        type(0, FIRST_PHONE)
        tap(string(R.string.search))
        check(waitUntil { !shows(NEWEST) }) { texts() }
        tap(FIRST)
    }

    @Test
    fun browsesPagesSearchesAndSelects() {
        val app = AppDriver.launch()
        app.openMembers()
        assertFalse(app.shows(FIRST)) // page 1 holds the 20 newest of 22
        app.tap(app.string(R.string.load_more))
        // Loading the second page brings FIRST. That page is short, which ends the list, so the
        // load-more button goes away.
        assertTrue(app.texts().toString(), app.waitFor(FIRST))
        assertFalse(app.shows(app.string(R.string.load_more)))

        // The seed gives the first member a balance of 500.00 and 120 points.
        // recordsFollowTheDateRange builds on those points: 120 + 10 = 130.
        app.selectFirstMember()
        assertEquals(app.texts().toString(), "500.00", app.valueOf(app.string(R.string.member_balance_label)))
        assertEquals("120", app.valueOf(app.string(R.string.member_points)))
    }

    /** Passes the recharge gate (the seed's recharge password) and recharges [amount] plus [gift]. */
    private fun AppDriver.recharge(amount: String, gift: String) {
        // The recharge button first opens the admin-password gate, and only the seed's recharge
        // password lets the amount form show. Fields 1 and 2 are then typed into within each
        // dialog in turn.
        tap(string(R.string.recharge))
        check(waitFor(string(R.string.please_input_admin_password))) { texts() }
        type(1, RECHARGE_PASSWORD)
        tap(string(R.string.confirm))
        check(waitFor(string(R.string.member_recharge_amount))) { texts() }
        type(1, amount)
        type(2, gift)
        tap(string(R.string.confirm))
    }

    /**
     * Field 1 takes the change in points and field 2 its remark, which later shows in the point
     * records.
     */
    private fun AppDriver.adjustPoints(delta: String, remark: String) {
        tap(string(R.string.adjust_points))
        type(1, delta)
        type(2, remark)
        tap(string(R.string.confirm))
    }

    @Test
    fun createsAMember() {
        val app = AppDriver.launch()
        app.openMembers()
        app.tap(app.string(R.string.add_member))
        // Fields 1 to 6 take the code, phone, name, the pay password twice and the opening
        // balance. The new line shows code and phone, two spaces apart, just after the name, and
        // the opening 200 becomes the balance 200.00.
        listOf("M0100", "13999221000", "新会员", "5678", "5678", "200").forEachIndexed { i, v -> app.type(i + 1, v) }
        app.tap(app.string(R.string.confirm))
        assertTrue(app.texts().toString(), app.waitFor("新增会员成功"))
        assertEquals("M0100  13999221000", app.texts().let { it[it.indexOf("新会员") + 1] })
        app.tap("新会员")
        assertEquals("200.00", app.valueOf(app.string(R.string.member_balance_label)))
        assertEquals(app.string(R.string.pay_password_set), app.valueOf(app.string(R.string.pay_password)))
    }

    @Test
    fun rechargesBehindThePasswordGate() {
        val app = AppDriver.launch()
        app.openMembers()
        app.tap(NEWEST)
        // The newest member starts with no balance, so 100 recharged plus 20 given makes 120. The
        // message shows ¥120.0, the panel 120.00, and the list line ¥120.00 after the member's
        // code and phone.
        app.recharge("100", "20")
        assertTrue(app.texts().toString(), app.waitFor("储值成功，当前余额 ¥120.0"))
        assertEquals("120.00", app.valueOf(app.string(R.string.member_balance_label)))
        assertEquals("¥120.00", app.valueOf("M0022  13999220022"))
    }

    @Test
    fun adjustsPoints() {
        val app = AppDriver.launch()
        app.openMembers()
        app.tap(NEWEST)
        // The newest member starts at 0 points, so adding 30 shows 30.
        app.adjustPoints("30", "生日赠送")
        assertTrue(app.texts().toString(), app.waitFor("积分已调整，当前积分 30"))
        assertEquals("30", app.valueOf(app.string(R.string.member_points)))
    }

    @Test
    fun setsAndClearsThePayPassword() {
        val app = AppDriver.launch()
        app.openMembers()
        app.tap(NEWEST)
        val status = app.string(R.string.pay_password)
        // Each reset opens the same dialog. The first time, a 4-digit password typed twice sets
        // it. The second time, its clear button removes it. The status is waited on because the
        // panel changes only after the backend answers.
        app.tap(app.string(R.string.reset_pay_password))
        app.type(1, "4321")
        app.type(2, "4321")
        app.tap(app.string(R.string.confirm))
        assertTrue(app.waitUntil { app.valueOf(status) == app.string(R.string.pay_password_set) })

        app.tap(app.string(R.string.reset_pay_password))
        app.tap(app.string(R.string.clear_pay_password))
        assertTrue(app.waitUntil { app.valueOf(status) == app.string(R.string.pay_password_not_set) })
    }

    @Test
    fun deletesAfterConfirming() {
        val app = AppDriver.launch()
        app.openMembers()
        app.tap(NEWEST)
        // The first delete is cancelled and must leave the member listed. Only the confirmed
        // delete removes it, and with no member selected the panel falls back to its hint.
        app.tap(app.string(R.string.delete_member))
        app.tap(app.string(R.string.cancel))
        assertTrue(app.shows(NEWEST))
        app.tap(app.string(R.string.delete_member))
        app.tap(app.string(R.string.confirm))
        assertTrue(app.texts().toString(), app.waitUntil { !app.shows(NEWEST) })
        assertTrue(app.shows(app.string(R.string.select_member_hint)))
    }

    @Test
    fun showsRecordsByTab() {
        val app = AppDriver.launch()
        app.openMembers()
        app.tap(NEWEST)
        app.adjustPoints("30", "生日赠送")
        app.waitFor("积分已调整，当前积分 30")
        // The point record shows the points before and after as "0 → 30". The balance tab holds
        // nothing, since this member was never recharged.
        app.tap(app.string(R.string.point_records))
        assertTrue(app.texts().toString(), app.waitFor("生日赠送"))
        assertTrue(app.shows("0 → 30"))
        app.tap(app.string(R.string.balance_records)) // the panel's tab
        assertTrue(app.waitFor(app.string(R.string.no_records)))
        assertFalse(app.shows("生日赠送"))
    }

    @Test
    fun recordsFollowTheDateRange() {
        val app = AppDriver.launch()
        app.openMembers()
        app.selectFirstMember()
        // Adding 10 to the seed's 120 points gives 130. This record is dated today, so it shows in
        // the default range.
        app.adjustPoints("10", "到店")
        app.waitFor("积分已调整，当前积分 130")
        app.tap(app.string(R.string.point_records))
        assertTrue(app.texts().toString(), app.waitFor("到店"))
        assertFalse(app.shows("开卡赠送")) // the seed's record of 2025 lies before the last seven days
        app.tap(app.texts().last { Regex("\\d{4}-\\d{2}-\\d{2}").matches(it) }) // the end date
        app.tap(app.string(R.string.confirm)) // the picker confirms yesterday at the latest
        // Moving the end to yesterday at the latest leaves today's record outside the range, so
        // the list turns empty.
        assertTrue(app.texts().toString(), app.waitFor(app.string(R.string.no_records)))
        assertFalse(app.shows("到店"))
    }

    @Test
    fun wrongAdminPasswordsStopCreatingAndRecharging() {
        // Reseeds the stub with the create-member password turned on and set to 1234. The recharge
        // gate keeps the seed's own password, so 0000 is wrong for both gates.
        Backend.stub.reset(seedWith {
            it.replace("\"enable_create_member_password\": false", "\"enable_create_member_password\": true")
                .replace("\"create_member_password\": \"\"", "\"create_member_password\": \"1234\"")
        })
        val app = AppDriver.launch()
        app.openMembers()
        val wrong = app.string(R.string.admin_password_wrong)
        app.tap(app.string(R.string.add_member))
        app.type(1, "0000")
        app.tap(app.string(R.string.confirm))
        // A wrong password keeps the gate up and the member form (its password label) unshown. The
        // right one opens the form, which is then cancelled.
        assertTrue(app.waitFor(wrong))
        assertFalse(app.shows(app.string(R.string.member_password_label)))
        app.type(1, "1234")
        app.tap(app.string(R.string.confirm))
        assertTrue(app.texts().toString(), app.waitFor(app.string(R.string.member_password_label)))
        app.tap(app.string(R.string.cancel))

        app.tap(NEWEST)
        app.tap(app.string(R.string.recharge))
        app.type(1, "0000")
        app.tap(app.string(R.string.confirm))
        // After the wrong password the recharge gate stays open and the amount form never shows.
        assertFalse(app.shows(app.string(R.string.member_recharge_amount)))
        assertTrue(app.shows(app.string(R.string.please_input_admin_password)))
    }

    @Test
    fun mismatchedOrShortPayPasswordsAreRefused() {
        val app = AppDriver.launch()
        app.openMembers()
        app.tap(app.string(R.string.add_member))
        // Only five fields are filled, and the two pay passwords differ (5678, 5679). The form is
        // refused before any member is made, and cancelling leaves no 新会员 in the list.
        listOf("M0100", "13999221000", "新会员", "5678", "5679").forEachIndexed { i, v -> app.type(i + 1, v) }
        app.tap(app.string(R.string.confirm))
        assertTrue(app.waitFor("两次密码不一致"))
        app.tap(app.string(R.string.cancel))
        assertFalse(app.shows("新会员"))

        app.tap(NEWEST)
        app.tap(app.string(R.string.reset_pay_password))
        app.type(1, "123")
        app.type(2, "123")
        app.tap(app.string(R.string.confirm))
        // "123" is refused for its length before the two fields are compared. "4321" against
        // "4322" then fails the match, and cancelling keeps the status unset.
        assertTrue(app.waitFor("支付密码长度需为4-32位"))
        app.type(1, "4321")
        app.type(2, "4322")
        app.tap(app.string(R.string.confirm))
        assertTrue(app.waitFor(app.string(R.string.member_password_mismatch)))
        app.tap(app.string(R.string.cancel))
        assertEquals(app.string(R.string.pay_password_not_set), app.valueOf(app.string(R.string.pay_password)))
    }

    /**
     * The names and phone of the seed's newest and first members, and the seed's recharge-gate
     * password.
     */
    companion object {
        const val NEWEST = "马晓燕"
        const val FIRST = "阿依古丽·艾买提"
        const val FIRST_PHONE = "13999220001"
        const val RECHARGE_PASSWORD = "6688"
    }
}
