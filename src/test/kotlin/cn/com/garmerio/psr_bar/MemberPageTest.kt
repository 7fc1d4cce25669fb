package cn.com.garmerio.psr_bar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MemberPageTest : AppTest() {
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
        assertTrue(app.texts().toString(), app.waitFor(FIRST))
        assertFalse(app.shows(app.string(R.string.load_more)))

        app.selectFirstMember()
        assertEquals(app.texts().toString(), "500.00", app.valueOf(app.string(R.string.member_balance_label)))
        assertEquals("120", app.valueOf(app.string(R.string.member_points)))
    }

    companion object {
        const val NEWEST = "马晓燕"
        const val FIRST = "阿依古丽·艾买提"
        const val FIRST_PHONE = "13999220001"
    }
}
