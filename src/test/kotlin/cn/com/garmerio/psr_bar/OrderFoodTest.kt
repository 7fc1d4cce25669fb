/*
 * Tests the order-food screen from picking dishes to sending or checking out. It covers the menu's
 * categories and search, the pending order's totals, the quantity, spec and note panels, and what
 * the app keeps in DataHolder or sends to the backend stub. Tests start either on a free table
 * (大厅1号) with an empty order, or on 大厅2号's seeded order 1. That order's lines are 乌苏啤酒(一打) and
 * 红柳羊肉串, with 干果拼盘 as a gift. Footer totals read "合计: x<count>  ¥<amount>", and prices follow from
 * them: 青岛纯生 ¥18, 格瓦斯 ¥12, 奶茶(大壶) ¥40.
 */
package cn.com.garmerio.psr_bar

import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.DataHolder
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class OrderFoodTest : AppTest() {
    /**
     * Waits for 乌苏啤酒, which shows in the menu's unfiltered view, so the menu has loaded before any
     * tap.
     */
    private fun AppDriver.openTable(table: String) {
        pinLogin(ADMIN, ADMIN_PIN)
        check(waitFor(table)) { texts() }
        tap(table)
        check(waitFor("乌苏啤酒")) { texts() }
    }

    /** Opens 大厅2号 and picks its order, whose lines then show. */
    private fun AppDriver.openOrder1() {
        openTable("大厅2号")
        check(waitFor("订单 1")) { texts() }
        tap("订单 1")
        // The order's line name 乌苏啤酒(一打) shows only once the order is picked.
        check(waitFor("乌苏啤酒(一打)")) { texts() }
    }

    /** The table's open orders, as the backend holds them. */
    private fun ordersOf(tableId: Int): JSONArray = Backend.api("GET", "order/list-by-table/$tableId").getJSONArray("data")

    private fun AppDriver.total(): String? = texts().firstOrNull { it.startsWith("合计") }

    @Test
    fun menuBrowsesByCategoryAndSearchesByNameOrPinyinInitials() {
        val app = AppDriver.launch()
        app.openTable("大厅1号")
        app.tap("鸡尾酒")
        assertTrue(app.shows("莫吉托"))
        assertFalse(app.shows("乌苏啤酒"))

        app.type(0, "QDCS") // initials, any case, over the whole menu
        // The filtered texts are compared as a whole list. So 莫吉托, still in the chosen category,
        // must have gone, and 青岛纯生 must show exactly once.
        assertTrue(app.waitUntil { app.texts().filter { it == "青岛纯生" || it == "莫吉托" } == listOf("青岛纯生") })
        app.type(0, "奶")
        assertTrue(app.waitUntil { app.shows("奶茶") && !app.shows("青岛纯生") })
        app.type(0, "zzz")
        assertTrue(app.waitFor("未找到相关菜品"))
        app.type(0, "")
        assertTrue(app.waitFor("乌苏啤酒")) // the search cleared, the whole menu again
    }

    @Test
    fun newOrderTotalsFollowFoodsSpecsAndGifts() {
        val app = AppDriver.launch()
        app.openTable("大厅1号")
        app.tap("青岛纯生")
        app.tap("青岛纯生", 1) // the menu's, not the order line's
        // Two 青岛纯生 at ¥18 each make ¥36.
        assertEquals("合计: x2  ¥36", app.total())

        app.tap("奶茶") // a food with specs opens the spec panel
        assertTrue(app.waitFor("选择规格", 5000))
        app.tap("大壶")
        app.tap("确定")
        assertTrue(app.shows("奶茶(大壶)"))
        // The large 奶茶 adds one item and ¥40, making x3 ¥76.
        assertEquals("合计: x3  ¥76", app.total())

        app.longTap("格瓦斯") // the quantity panel; a gift counts in no total
        app.tap("1")
        app.tap("赠送")
        assertTrue(app.texts().toString(), app.shows("赠菜"))
        assertEquals("合计: x3  ¥76", app.total())

        app.tapRightOf("奶茶(大壶)") // delete the spec line
        assertFalse(app.shows("奶茶(大壶)"))
        assertEquals("合计: x2  ¥36", app.total())
        app.tap("青岛纯生") // the line: edit its quantity
        app.tap("+")
        app.tap("确定")
        // Deleting the ¥40 line brought it back to x2 ¥36. Raising 青岛纯生 from 2 to 3 then gives 3 ×
        // 18 = 54.
        assertEquals("合计: x3  ¥54", app.total())

        app.tap("清空")
        app.tap("清空") // the dialog's
        assertEquals("合计: x0  ¥0", app.total())
        // Clearing drops the gift line too.
        assertFalse(app.shows("赠菜"))
        app.tap("青岛纯生")
        assertEquals("the menu's counts start again", "合计: x1  ¥18", app.total())
    }

    @Test
    fun quantityPanelKeepsToItsLimits() {
        val app = AppDriver.launch()
        app.openTable("大厅1号")
        app.longTap("格瓦斯")
        listOf("1", "2", "3", "4").forEach { app.tap(it) } // at most 999
        app.tap("确定")
        // The fourth digit is refused, so 123 portions of 格瓦斯 at ¥12 make ¥1476. Three taps of -
        // on the line then leave 120.
        assertEquals("合计: x123  ¥1476", app.total())
        app.tap("格瓦斯")
        listOf("-", "-", "-").forEach { app.tap(it) }
        assertTrue(app.shows("120"))
    }

    @Test
    fun orderIsSentAndShowsUnderTheTable() {
        val app = AppDriver.launch()
        app.openTable("大厅1号")
        app.longTap("青岛纯生") // two, with a food note
        app.tap("2")
        app.tap("少冰")
        app.tap("确定")
        app.tap("备注")
        assertTrue(app.waitFor("尽快上菜", 5000))
        app.tap("尽快上菜")
        app.tap("确定")
        app.tap("下单")

        assertTrue(app.texts().toString(), app.waitUntil { MainNav.currentRoute() == MainDestination.Main.route })
        assertNull("bar mode: make-bar-order, whose reply drops the held order", DataHolder.checkoutOrder)
        assertTrue(app.waitUntil { app.texts().let { it.getOrNull(it.indexOf("大厅1号") + 1) } == "就餐中" })
        val order = ordersOf(1).getJSONObject(0)
        // Two at ¥18 make 36. The order note sits in the order's descriptions and the food note in
        // its line's.
        assertEquals(36.0, order.getJSONObject("order").getDouble("total_price"), 0.001)
        assertEquals("尽快上菜", order.getJSONObject("order").getJSONArray("descriptions").getJSONObject(0).getString("name_zh"))
        assertEquals("少冰", order.getJSONArray("details").getJSONObject(0).getJSONArray("descriptions").getJSONObject(0).getString("name_zh"))

        app.tap("大厅1号")
        assertTrue(app.waitFor("订单 1"))
        app.tap("订单 1")
        assertTrue(app.texts().toString(), app.shows("x2") && app.shows("¥36"))
    }

    @Test
    fun cashierModeSendsMakeOrder() {
        // Reseeds the stub with checkout_mode 2 in place of 1, which makes the app send make-order
        // instead of make-bar-order.
        Backend.stub.reset(seedWith { it.replace("\"checkout_mode\": 1", "\"checkout_mode\": 2") })
        val app = AppDriver.launch()
        app.openTable("大厅3号")
        app.tap("格瓦斯")
        app.tap("下单")
        assertTrue(app.waitUntil { MainNav.currentRoute() == MainDestination.Main.route })
        val made = ordersOf(3).getJSONObject(0).getJSONObject("order")
        assertEquals("make-order's reply keeps the new order's id", made.getInt("id"), DataHolder.orderId)
        // One 格瓦斯 makes 12.
        assertEquals(12.0, made.getDouble("total_price"), 0.001)
    }

    @Test
    fun foodsAreAddedToAnOpenOrder() {
        val app = AppDriver.launch()
        app.openOrder1()
        // The first tap adds 烤包子 as a pending line, and the second opens its quantity panel, where
        // it is raised to 2. 薯条 is added and then dropped.
        app.tap("烤包子")
        app.tap("烤包子") // the pending line: edit its quantity
        app.tap("+")
        app.tap("确定")
        app.tap("薯条")
        app.tapRightOf("薯条") // drop a pending line
        assertEquals(1, app.texts().count { it == "薯条" })
        app.tap("加菜")

        // Only 烤包子 reaches the backend, so the three lines become four, and 310 + 2 × 5 = 320.
        assertTrue(app.texts().toString(), app.waitUntil { ordersOf(2).getJSONObject(0).getJSONArray("details").length() == 4 })
        assertEquals(320.0, ordersOf(2).getJSONObject(0).getJSONObject("order").getDouble("total_price"), 0.001)
        assertTrue(app.texts().toString(), app.waitUntil { app.total() == "合计: x24  ¥320" })
    }

    @Test
    fun leavingAnOrderAsksBeforeDroppingFoodsNotYetAdded() {
        val app = AppDriver.launch()
        app.openOrder1()
        app.tap("烤包子")
        app.tap("订单 1") // deselects it, with 烤包子 not yet added
        assertTrue(app.texts().toString(), app.shows(app.string(R.string.clear_additional_confirm)))
        app.tap("取消")
        assertEquals(2, app.texts().count { it == "烤包子" }) // the menu's and the pending line
        app.tap("订单 1")
        app.tap("清空") // the dialog's
        assertEquals(1, app.texts().count { it == "烤包子" })
        assertEquals("合计: x0  ¥0", app.total())
        // The three texts from 烤包子 on are its name, its price and the next dish, so no counter
        // sits between them.
        assertEquals("the menu counts it no longer", listOf("烤包子", "¥5.0", "干果拼盘"), app.texts().let { it.subList(it.indexOf("烤包子"), it.indexOf("烤包子") + 3) })
        // The backend order still has its three lines, since nothing was sent.
        assertEquals(3, ordersOf(2).getJSONObject(0).getJSONArray("details").length())
    }

    @Test
    fun checkoutTakesThePickedOrder() {
        val app = AppDriver.launch()
        app.openOrder1()
        app.tap("结账")
        assertTrue(app.waitUntil { MainNav.currentRoute() == MainDestination.Checkout.route })
        // Checkout keeps the picked order in DataHolder: id 1, its paid foods and its gifts in
        // separate lists, and table 2.
        assertEquals(1, DataHolder.orderId)
        assertEquals(listOf("乌苏啤酒(一打)", "红柳羊肉串"), DataHolder.checkoutOrder!!.foods.map { it.name_zh })
        assertEquals(listOf("干果拼盘"), DataHolder.checkoutOrder!!.giftFoods.map { it.name_zh })
        assertEquals(2, DataHolder.checkoutOrder!!.tableId)
    }

    @Test
    fun backReturnsToTheMainScreen() {
        val app = AppDriver.launch()
        app.openTable("大厅1号")
        app.tap("← 返回")
        assertTrue(app.waitUntil { MainNav.currentRoute() == MainDestination.Main.route })
        assertTrue(app.waitFor("大厅2号"))
    }
}
