/*
 * Checks the fast-food page: adding foods by tap or through a quantity panel, editing and deleting
 * lines, gifts, notes, clearing, and checking out one paid order. The page is reached through
 * openFastFood, which switches the seed to fast-food mode before the PIN login. Most checks
 * compare the one "合计" text holding the item count and the sum. Where a food's name appears both
 * in the order and on the menu, an index picks one: 0 for the order line, 1 for the menu.
 */
package cn.com.garmerio.psr_bar

import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FastFoodPageTest : AppTest() {
    /** A fast-food merchant's admin on the fast-food page, the menu shown. */
    private fun AppDriver.openFastFood() {
        // The seed is reset after launch but before the login.
        Backend.stub.reset(seedWith { it.replace("\"is_fast_food\": false", "\"is_fast_food\": true") })
        pinLogin(ADMIN, ADMIN_PIN)
        check(waitFor("乌苏啤酒")) { texts() }
    }

    /**
     * Gives the first text starting with the total label, or null when none is shown.
     */
    private fun AppDriver.total(): String? = texts().firstOrNull { it.startsWith("合计") }

    @Test
    fun foodsAreAddedByTapOrQuantityPanelAndLinesEditedOrDeleted() {
        val app = AppDriver.launch()
        app.openFastFood()
        app.tap("饮品")
        assertFalse(app.shows("乌苏啤酒"))
        app.tap("格瓦斯")
        app.tap("格瓦斯", 1) // the menu's, not the order line's
        // Two at 12 each = ¥24.
        assertEquals("合计: x2  ¥24", app.total())

        app.longTap("奶茶") // the quantity panel, through MainScreen
        app.tap("3")
        app.tap("确定")
        // 3 at 25 added: x5, 24 + 75 = 99.
        assertEquals("合计: x5  ¥99", app.total())
        app.tap("格瓦斯", 1) // a tap after a long-press adds too
        // One more at 12: x6, ¥111.
        assertEquals("合计: x6  ¥111", app.total())
        app.tap("奶茶") // the line: edit its quantity
        app.tap("+")
        app.tap("确定")
        // The line goes from 3 to 4: x7, 111 + 25 = 136.
        assertEquals("合计: x7  ¥136", app.total())

        // Index 0 here is the menu's entry, since the food is not yet in the order.
        app.longTap("鲜榨石榴汁", 0)
        app.tap("1")
        app.tap(app.string(R.string.send_gift))
        assertTrue(app.texts().toString(), app.shows(app.string(R.string.gift)))
        assertEquals("a gift counts in no total", "合计: x7  ¥136", app.total())

        app.tapRightOf("奶茶") // delete the line
        assertEquals("the menu's alone", 1, app.texts().count { it == "奶茶" })
        // Deleting 4 at 25 leaves x3 and 136 − 100 = 36; the gift line counts in neither number.
        assertEquals("合计: x3  ¥36", app.total())
    }

    @Test
    fun weighedFoodsCountOnceAndSellByWeight() {
        val app = AppDriver.launch()
        app.openFastFood()
        app.tap("鲜酿扎啤(升)") // sold by weight: a tap opens the panel
        app.tap("1")
        app.tap(".")
        app.tap("5")
        app.tap("确定")
        app.tap("青岛纯生")
        // 1.5 at 40 = 60, plus 18 = 78. The weighed line counts as 1 item, so the count is 2.
        assertEquals("合计: x2  ¥78", app.total())
    }

    @Test
    fun orderNotesAreConfirmedIntoTheOrder() {
        val app = AppDriver.launch()
        app.openFastFood()
        app.tap("青岛纯生")
        app.tap(app.string(R.string.order_description))
        // Up to 5000 ms is allowed for the note choices to load.
        assertTrue(app.waitFor("尽快上菜", 5000))
        app.tap("尽快上菜")
        app.tap("确定")
        assertTrue(app.texts().toString(), app.waitFor("备注: 尽快上菜"))
        app.tapRightOf("青岛纯生")
        // Deleting the only line empties the order and drops its notes.
        assertFalse("an empty order drops its notes", app.shows("备注: 尽快上菜"))
    }

    @Test
    fun clearAsksFirstAndEmptiesTheOrderEachTime() {
        val app = AppDriver.launch()
        app.openFastFood()
        app.tap("青岛纯生")
        app.tap("清空")
        app.tap(app.string(R.string.cancel))
        // Cancel in the dialog keeps the order.
        assertEquals("合计: x1  ¥18", app.total())
        repeat(2) {
            app.tap("格瓦斯")
            app.tap("清空")
            // The dialog's button has the same label, so a second tap confirms. The loop shows
            // that clearing works again after a first clear.
            app.tap("清空") // the dialog's
            assertTrue(app.texts().toString(), app.waitUntil { app.total() == "合计: x0  ¥0" })
        }
        app.tap("青岛纯生")
        // After a clear, the menu's counts start again from 1.
        assertEquals("the menu's counts start again", "合计: x1  ¥18", app.total())
    }

    @Test
    fun checkoutMakesOnePaidOrderAndThePageStartsEmpty() {
        val app = AppDriver.launch()
        app.openFastFood()
        app.tap("青岛纯生")
        app.tap("青岛纯生", 1)
        app.longTap("格瓦斯")
        app.tap("1")
        app.tap(app.string(R.string.send_gift))
        app.tap(app.string(R.string.checkout))
        assertTrue(app.waitFor(app.string(R.string.confirm_receipt)))
        app.tap(app.string(R.string.back)) // back: nothing made, the order kept
        // Back keeps two beers at 18 = ¥36; the gift counts in no total.
        assertTrue(app.waitFor("合计: x2  ¥36"))

        app.tap(app.string(R.string.checkout))
        assertTrue(app.waitFor(app.string(R.string.confirm_receipt)))
        app.tap(app.string(R.string.confirm_receipt))
        app.tap(app.string(R.string.confirm_receipt)) // the dialog's
        assertTrue(app.waitUntil { MainNav.currentRoute() == MainDestination.Main.route })
        assertTrue(app.texts().toString(), app.waitFor("合计: x0  ¥0"))

        // Order 106 is the one this checkout makes.
        val order = Backend.api("GET", "order/with-bill-and-details/106").getJSONObject("data")
        assertEquals(36.0, order.getJSONObject("bill").getDouble("cash"), 0.001)
        // One line for the two beers and one for the gift.
        assertEquals(2, order.getJSONArray("details").length()) // the beer and the gift
        // Code 40400 for order 107 shows that no second order was made.
        assertEquals("one order only", 40400, Backend.api("GET", "order/with-details/107").getInt("code"))
    }
}
