/*
 * Exercises the changes the order-food screen makes to orders already placed, checking each one
 * against the backend through its table's order list. Each test logs in, opens a table's order 1,
 * and drives its line buttons, keypad and pickers. Results are read back from the screen's footer
 * total and table statuses, and from the stub's JSON. There, 大厅1号 to 大厅4号 are tables 1 to 4 and
 * 天山包厢 is table 7. The seed's order on 大厅2号 totals ¥310 and holds the skewers line second, with 20
 * on it.
 */
package cn.com.garmerio.psr_bar

import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The order-food screen's work on placed orders: return, cancel, urge, transfer, change table, merge. */
class OrderChangesTest : AppTest() {
    /**
     * Waits for order 1's tab before tapping it, so the table's orders have loaded.
     */
    private fun AppDriver.openOrder(table: String) {
        pinLogin(ADMIN, ADMIN_PIN)
        check(waitFor(table)) { texts() }
        tap(table)
        check(waitFor("订单 1")) { texts() }
        tap("订单 1")
    }

    /** The table's open orders, as the backend holds them. */
    private fun ordersOf(tableId: Int): JSONArray = Backend.api("GET", "order/list-by-table/$tableId").getJSONArray("data")

    /**
     * Turns order [order]'s details array into a list of JSON objects, in the backend's order.
     */
    private fun JSONArray.details(order: Int = 0) = getJSONObject(order).getJSONArray("details").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
    private fun JSONArray.total(order: Int = 0) = getJSONObject(order).getJSONObject("order").getDouble("total_price")

    /** The status a table shows on the main screen. */
    private fun AppDriver.statusOf(table: String) = texts().let { it.getOrNull(it.indexOf(table) + 1) }

    /**
     * The footer line, written as "合计: x<count>  ¥<amount>".
     */
    private fun AppDriver.total(): String? = texts().firstOrNull { it.startsWith("合计") }

    @Test
    fun returningADishTakesNoMoreThanOrdered() {
        val app = AppDriver.launch()
        app.openOrder("大厅2号")
        app.tapRightOf("x20", 1) // the skewers line's return button (urge comes first)
        assertTrue(app.waitFor("请输入退菜数量"))
        app.tap("5") // 20 becomes 205
        app.tap("确定")
        // The keypad starts at the line's 20 and appends typed digits, so 205 exceeds what was
        // ordered and is refused.
        assertTrue(app.waitFor("食物数量不能大于原订单数量"))
        app.tapRightOf(".") // the keypad's delete: 205, 20, 2
        app.tapRightOf(".")
        app.tap("确定")
        // Returning 2 skewers takes ¥16 off ¥310, so each costs ¥8, and the line keeps 18.
        assertTrue(app.texts().toString(), app.waitUntil { app.total() == "合计: x20  ¥294" })
        assertEquals(18, ordersOf(2).details()[1].getInt("food_quantity"))
    }

    @Test
    fun returningPartOfAWeighedDishShowsTheWeightOrderedBesideTheWeightTyped() {
        // Places a weighed order of 2.5 on table 1 through the API first, so 大厅1号 has an order 1
        // to open. Food 103 is ordered by weight rather than quantity.
        Backend.api("POST", "order/make-bar-order", """{"table_id":1,"customer_count":2,"foods":[{"id":103,"weight":2.5}]}""")
        val app = AppDriver.launch()
        app.openOrder("大厅1号")
        app.tapRightOf("2.5", 1)
        assertTrue(app.waitFor("请输入退菜数量"))
        repeat(3) { app.tapRightOf(".") } // the keypad's delete: 2., 2, 0
        app.tap("1")
        // The panel shows the ordered weight beside the typed one. 2.5 less the 1 returned leaves
        // 1.5 on the line.
        assertEquals(listOf("2.5Kg", "1Kg"), listOf(app.after("已点重量"), app.after("退菜重量")))
        app.tap("确定")
        assertTrue(app.waitUntil { ordersOf(1).details()[0].getDouble("food_weight") == 1.5 })
    }

    @Test
    fun cancellingTheOrderFreesTheTable() {
        val app = AppDriver.launch()
        app.openOrder("大厅2号")
        app.tap("整单退")
        assertTrue(app.waitFor("确定整单退吗？"))
        app.tap("确定")
        assertTrue(app.waitUntil { MainNav.currentRoute() == MainDestination.Main.route })
        // Cancelling the whole order leaves no open order, so the table shows 空闲 and its list is
        // empty.
        assertTrue(app.texts().toString(), app.waitUntil { app.statusOf("大厅2号") == "空闲" })
        assertEquals(0, ordersOf(2).length())
    }

    @Test
    fun urgingADishCountsForItsLine() {
        val app = AppDriver.launch()
        app.openOrder("大厅2号")
        app.tapRightOf("x20") // its urge button (by its amount, the name sits higher)
        // Only the skewers line's urge_count rises; the first line's stays 0.
        assertTrue(app.waitUntil { ordersOf(2).details()[1].getInt("urge_count") == 1 })
        assertEquals(0, ordersOf(2).details()[0].getInt("urge_count"))
    }

    @Test
    fun transferredDishesMoveToTheOrderPicked() {
        val app = AppDriver.launch()
        app.openOrder("大厅2号")
        app.tap("红柳羊肉串") // the line: its action sheet
        app.tap("转菜")
        assertTrue(app.waitFor("请输入转菜数量"))
        app.tapRightOf(".") // 20 becomes 2
        app.tap("确定")
        assertTrue(app.waitFor("天山包厢"))
        app.tap("天山包厢")
        assertTrue(app.waitFor("不并单"))
        app.tap("订单 1") // 天山包厢's order
        app.tap("确定")
        // The 2 skewers moved take ¥16 from 大厅2号, leaving ¥294. They add ¥16 to 天山包厢's order: 442
        // + 16 = 458. The moved dishes arrive as a new last line of 2.
        assertTrue(app.texts().toString(), app.waitUntil { app.total() == "合计: x20  ¥294" })
        val to = ordersOf(7)
        assertEquals(458.0, to.total(), 0.001)
        assertEquals(2, to.details().last().getInt("food_quantity"))
    }

    @Test
    fun transferringAllOfAnOrderFreesItsTable() {
        val app = AppDriver.launch()
        app.openOrder("大厅2号")
        app.tap("整单退") // 大厅2号 keeps one order of one line: a new one
        app.tap("确定")
        assertTrue(app.waitUntil { MainNav.currentRoute() == MainDestination.Main.route })
        app.tap("大厅3号")
        app.tap("格瓦斯")
        app.tap("下单")
        // A one-line order of 格瓦斯 on 大厅3号, so moving that line moves all of the order.
        assertTrue(app.waitUntil { app.statusOf("大厅3号") == "就餐中" })
        app.tap("大厅3号")
        assertTrue(app.waitFor("订单 1"))
        app.tap("订单 1")
        app.tap("格瓦斯") // the line; a single portion skips the quantity panel
        app.tap("通知后厨")
        assertTrue(app.waitFor("大厅4号"))
        app.tap("大厅4号")
        app.tap("确定")
        // With its only line gone, table 3 keeps no order and table 4 gains one. The main screen
        // then shows 3 free and 4 dining.
        assertTrue(app.waitUntil { ordersOf(4).length() == 1 })
        assertEquals(0, ordersOf(3).length())
        app.tap("← 返回")
        assertTrue(app.texts().toString(), app.waitUntil { app.statusOf("大厅3号") == "空闲" && app.statusOf("大厅4号") == "就餐中" })
    }

    @Test
    fun theOrderChangesTable() {
        val app = AppDriver.launch()
        app.openOrder("大厅2号")
        app.tap("换台")
        assertTrue(app.waitFor("大厅3号"))
        app.tap("大厅3号")
        app.tap("确定")
        app.tap("确定") // the confirm dialog's
        // Changing table moves the order itself, so table 3 gains it and table 2 keeps none.
        assertTrue(app.waitUntil { ordersOf(3).length() == 1 })
        assertEquals(0, ordersOf(2).length())
        app.tap("← 返回")
        assertTrue(app.texts().toString(), app.waitUntil { app.statusOf("大厅2号") == "空闲" && app.statusOf("大厅3号") == "就餐中" })
    }

    @Test
    fun mergingSumsTheOrders() {
        val app = AppDriver.launch()
        app.openOrder("大厅2号")
        app.tap("换台")
        assertTrue(app.waitFor("天山包厢"))
        app.tap("天山包厢")
        assertTrue(app.waitFor("不并单"))
        app.tap("订单 1")
        // Picking 天山包厢's order 1 instead of 不并单 merges the two orders. One order remains, with the
        // summed total 752 and the lines of both, six in all.
        app.tap("确定")
        app.tap("确定")
        assertTrue(app.waitUntil { ordersOf(2).length() == 0 })
        val merged = ordersOf(7)
        assertEquals(1, merged.length())
        assertEquals(310.0 + 442.0, merged.total(), 0.001)
        assertEquals(6, merged.details().size)
    }
}
