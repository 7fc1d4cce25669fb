package cn.com.garmerio.psr_bar

import android.graphics.Bitmap
import cn.com.garmerio.psr_bar.data.LocalPrinterSetting
import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import com.sunmi.printerx.PrinterSdk
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The dine page's batch order and batch cash checkout modes. */
class BatchOrderTest : AppTest() {
    private fun AppDriver.openDine() {
        pinLogin(ADMIN, ADMIN_PIN)
        check(waitFor("大厅1号")) { texts() }
    }

    /**
     * Takes the next text in layout order as the table's status, so 大厅2号 followed by 就餐中 gives
     * 就餐中.
     */
    private fun AppDriver.statusOf(table: String): String? = texts().let { it.getOrNull(it.indexOf(table) + 1) }

    /** A GET of the stub backend as the cashier (another device), its data. */
    private fun get(path: String): Any = Backend.api("GET", path).get("data")

    /**
     * The table's unpaid orders as the backend lists them; the tests count them and read the first
     * one.
     */
    private fun unpaidOrders(tableId: Int) = get("order/list-by-table/$tableId") as JSONArray

    @Test
    fun batchOrderOpensTheSameOrderOnEveryTickedTable() {
        val app = AppDriver.launch()
        app.openDine()
        app.tap("批量点菜")
        app.tap("大厅1号")
        app.tap("大厅3号")
        app.tap("确认点菜(2桌)")
        assertEquals(MainDestination.BatchOrder.route, MainNav.currentRoute())
        assertTrue(app.texts().toString(), app.waitFor("青岛纯生"))
        assertTrue(app.shows("已选桌台：大厅1号 大厅3号"))

        app.tap("青岛纯生")
        app.tap("清空")
        app.tap("取消") // clearing asks first
        // Cancelling kept the single item, so the total is still ¥18.
        assertTrue(app.shows("合计: ¥18"))
        app.tap("清空")
        app.tap("清空") // the dialog's
        assertTrue(app.shows("合计: ¥0"))
        app.tap("青岛纯生")
        app.tap("青岛纯生", 1) // the menu's, not the order line's
        // Two of the ¥18 item make ¥36.
        assertTrue(app.texts().toString(), app.shows("合计: ¥36"))
        app.tap("提交下单")
        assertTrue(app.texts().toString(), app.waitUntil { MainNav.currentRoute() != MainDestination.BatchOrder.route })
        assertTrue(app.texts().toString(), app.waitUntil { app.statusOf("大厅1号") == "就餐中" && app.statusOf("大厅3号") == "就餐中" })
        // Each ticked table has exactly one unpaid order with one line: food 102, quantity 2.
        for (table in listOf(1, 3)) {
            val orders = unpaidOrders(table)
            assertEquals(1, orders.length())
            val details = orders.getJSONObject(0).getJSONArray("details")
            assertEquals(1, details.length())
            assertEquals(102, details.getJSONObject(0).getInt("food_id"))
            assertEquals(2, details.getJSONObject(0).getInt("food_quantity"))
        }
    }

    @Test
    fun batchCheckoutPaysEveryTickedTableInCashAndPrintsTheReceipts() {
        val printer = PrinterSdk.Printer()
        PrinterSdk.getInstance().printers += printer
        try {
            val app = AppDriver.launch()
            app.openDine()
            LocalSettingUtils.setLocalPrinterSetting(LocalPrinterSetting(useInnerPrinter = true))
            // The expected sum comes from the backend before paying: the first unpaid order of
            // tables 2 and 7, with two decimals in the US locale, so 123.5 shows as 合计¥123.50.
            val due = listOf(2, 7).sumOf { t -> unpaidOrders(t).getJSONObject(0).getJSONObject("order").getDouble("total_price") }
            val total = "合计¥" + String.format(java.util.Locale.US, "%.2f", due)
            app.tap("批量结账")
            app.tap("大厅2号")
            app.tap("包厢")
            // 天山包厢 only shows after tapping 包厢, so the test waits for it before ticking.
            assertTrue(app.waitFor("天山包厢"))
            app.tap("天山包厢")
            // the amounts of the tables' orders, summed
            assertTrue(app.texts().toString(), app.waitFor("已选2桌 $total"))
            app.tap("已选2桌 $total")
            assertTrue(app.shows("确认对已选2桌现金结账？$total"))
            app.tap("确认结账")

            // Paying is done once the second table is free again; batch mode has then ended, with
            // no hint shown and 批量结账 back.
            assertTrue(app.texts().toString(), app.waitUntil { app.statusOf("天山包厢") == "空闲" })
            assertTrue(app.shows("请先选择就餐中的桌").not() && app.shows("批量结账"))
            for (table in listOf(2, 7)) assertEquals(0, unpaidOrders(table).length())
            // Order 2's bill was paid wholly in cash: cash equals total_price within 0.001.
            val bill = (get("order/with-bill-and-details/2") as JSONObject).getJSONObject("bill")
            assertEquals(bill.getDouble("total_price"), bill.getDouble("cash"), 0.001)
            // a receipt for each order, then the summary
            assertTrue(app.waitUntil(20_000) { printer.lineApi().sent.count { it is Bitmap } == 3 })
        } finally {
            PrinterSdk.getInstance().printers -= printer
        }
    }

    @Test
    fun modesTickOnlyTheirTablesAndLeavingChangesNothing() {
        val app = AppDriver.launch()
        app.openDine()
        app.tap("批量点菜")
        app.tap("大厅2号") // dining: not for a batch order
        assertTrue(app.shows("请选择空桌"))
        app.tap("大厅1号")
        app.tap("大厅3号")
        assertTrue(app.shows("确认点菜(2桌)"))
        app.tap("批量点菜") // leave without confirming
        assertFalse(app.shows("确认点菜(2桌)"))

        app.tap("批量结账")
        app.tap("大厅1号") // empty: not for a checkout
        assertTrue(app.shows("请先选择就餐中的桌"))
        app.tap("大厅2号")
        // Only the prefix is matched, because the amount depends on the seed; waitUntil allows for
        // the total to appear later.
        assertTrue(app.waitUntil { app.texts().any { it.startsWith("已选1桌 合计¥") } })
        app.tap("批量结账") // leave without confirming
        assertFalse(app.texts().any { it.startsWith("已选1桌") })

        // Still on the main route, with the statuses and unpaid-order counts the seed began with.
        assertEquals(MainDestination.Main.route, MainNav.currentRoute())
        assertEquals(listOf("空闲", "就餐中", "空闲"), listOf("大厅1号", "大厅2号", "大厅3号").map { app.statusOf(it) })
        assertEquals(listOf(0, 1, 0), listOf(1, 2, 3).map { unpaidOrders(it).length() })
    }
}
