/*
 * Checks the dine page's table grid: filtering by area and by status, which areas each staff role
 * sees, live updates for orders made outside the app, and what a table tap hands to the ordering
 * screen. Statuses are read by position, as the text after a table's name in the visible text
 * list. A table not shown gives index 0, the first text on screen.
 */
package cn.com.garmerio.psr_bar

import cn.com.garmerio.psr_bar.constants.TableStatus
import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.DataHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DinePageTest : AppTest() {
    private fun AppDriver.openDine(name: String, pin: String) {
        pinLogin(name, pin)
        check(waitFor("大厅1号")) { texts() }
    }

    /** The status text shown under a table's name. */
    private fun AppDriver.statusOf(table: String): String? = texts().let { it.getOrNull(it.indexOf(table) + 1) }

    @Test
    fun tablesShowByAreaAndStatus() {
        val app = AppDriver.launch()
        app.openDine(ADMIN, ADMIN_PIN)
        // Table 1 is free and table 2 has a diner; the bar table is not on the hall tab.
        assertEquals(app.texts().toString(), "空闲", app.statusOf("大厅1号"))
        assertEquals("就餐中", app.statusOf("大厅2号"))
        assertFalse(app.shows("吧台1"))

        app.tap("吧台区")
        assertTrue(app.texts().toString(), app.waitFor("吧台1"))
        assertFalse(app.shows("大厅1号"))

        app.tap("大厅")
        // The dining filter hides the free table 1.
        app.tap("就餐")
        assertTrue(app.texts().toString(), app.waitFor("大厅2号"))
        assertFalse(app.shows("大厅1号"))
    }

    @Test
    fun staffSeesOnlyTheirOwnAreas() {
        val app = AppDriver.launch()
        app.openDine(WAITER, WAITER_PIN)
        assertTrue(app.shows("大厅"))
        // The waiter's role covers the hall only, so the bar tab is absent.
        assertFalse(app.texts().toString(), app.shows("吧台区"))
    }

    private fun otherDeviceOpens(tableId: Int) {
        // Posts an order for food 102, quantity 2, straight to the backend, as another device
        // would.
        val reply = Backend.api("POST", "order/make-bar-order", """{"table_id":$tableId,"customer_count":2,"foods":[{"id":102,"quantity":2}]}""")
        // Code 0 means the backend accepted the order.
        assertEquals(reply.toString(), 0, reply.getInt("code"))
    }

    @Test
    fun anotherDevicesOrderShowsLive() {
        val app = AppDriver.launch()
        app.openDine(ADMIN, ADMIN_PIN)
        app.idle(1000) // the table sync connects to the broker once the merchant info is in
        otherDeviceOpens(1)
        // The app learns of the order without any action in the app itself.
        assertTrue(app.texts().toString(), app.waitUntil { app.statusOf("大厅1号") == "就餐中" })
    }

    @Test
    fun tappingATableOpensItForOrdering() {
        val app = AppDriver.launch()
        app.openDine(ADMIN, ADMIN_PIN)
        app.tap("大厅1号")
        assertEquals(MainDestination.OrderFood.route, MainNav.currentRoute())
        // The tapped table is kept in DataHolder for the ordering screen.
        assertEquals(1, DataHolder.table?.id)

        // BACK returns to the grid, and table 2 must be seen again before it is tapped.
        app.key("BACK")
        app.waitFor("大厅2号")
        app.tap("大厅2号")
        assertEquals(MainDestination.OrderFood.route, MainNav.currentRoute())
        assertEquals(TableStatus.DINING.value, DataHolder.table?.status)
    }
}
