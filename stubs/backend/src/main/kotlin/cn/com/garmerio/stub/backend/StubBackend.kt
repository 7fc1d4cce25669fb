/*
 * The stub backend standing in for the app's server (base .../api/v1/): a com.sun.net.httpserver
 * server over the in-memory Store, answering in the app's {code, msg, data} envelope (code 0 is
 * success, as the repos in network/repo/ check it). Requests must carry the Staff-Id, Merchant-Id and
 * Authorization headers of a login (network/RetrofitManager.kt TokenInterceptor), or get HTTP 401;
 * only the calls the app makes before login are open.
 *
 * Run:   java -jar stubs/backend/target/stub-backend-1.jar --port 8080 [--seed file] [--mqtt tcp://127.0.0.1:1883]
 * Tests: val b = StubBackend.start(0, "tcp://127.0.0.1:1883"); b.port(); b.reset(); b.stop()
 */
package cn.com.garmerio.stub.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class StubBackend private constructor(
    host: String,
    port: Int,
    mqttUrl: String?,
    private val seedFile: File?,
    private val verbose: Boolean,
) {
    @Volatile
    private var store: Store = Store(loadSeed(seedFile))
    private val publisher: TablePublisher? = mqttUrl?.let { TablePublisher(it) }
    private val executor: ExecutorService = Executors.newFixedThreadPool(4) { r ->
        Thread(r, "stub-backend-http").apply { isDaemon = true }
    }

    /** The port the server listens on (the one picked by the system when started with port 0). */
    fun port(): Int = server.address.port

    /** The base URL the app's Retrofit would use, e.g. http://127.0.0.1:8080/api/v1/ */
    fun baseUrl(): String = "http://127.0.0.1:${port()}$PREFIX"

    fun merchantId(): Long = store.merchantId

    /** The payment providers' stand-in: tests set a trade paid through it, as no endpoint does. */
    val payments: Payments get() = store.payments

    /** Drops every order and setting change and loads the seed again (or the given one); logins stay valid. */
    @JvmOverloads
    fun reset(seed: File? = seedFile) {
        store = Store(loadSeed(seed), store.tokens)
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
        publisher?.close()
    }

    // ---- routing ----

    private class Call(val ex: HttpExchange, val match: MatchResult, val staff: StaffRec?) {
        val query: Map<String, String> = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { kv ->
                val i = kv.indexOf('=')
                if (i < 0) dec(kv) to "" else dec(kv.substring(0, i)) to dec(kv.substring(i + 1))
            }
        val body: JsonObject by lazy {
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            if (text.isBlank()) JsonObject(emptyMap()) else try {
                JSON.parseToJsonElement(text) as? JsonObject ?: throw ApiError(Codes.BAD_REQUEST, "请求体必须是JSON对象")
            } catch (e: ApiError) {
                throw e
            } catch (e: Exception) {
                throw ApiError(Codes.BAD_REQUEST, "请求体不是有效的JSON")
            }
        }
        val me: StaffRec get() = staff!!
        fun qInt(name: String, default: Int) = query[name]?.toIntOrNull() ?: default
        fun pathInt(i: Int) = match.groupValues[i].toIntOrNull() ?: throw ApiError(Codes.BAD_REQUEST, "路径参数无效")
        private fun dec(s: String) = URLDecoder.decode(s, Charsets.UTF_8)
    }

    /** open: answered without the login headers (the app calls these before a login). */
    private class Route(val method: String, path: String, val open: Boolean = false, val handler: (Call) -> JsonElement) {
        val regex = Regex(path)
    }

    private val routes: List<Route> = listOf(
        Route("POST", "merchant-staff/login", open = true) { c ->
            val phone = c.body.str("phone") ?: ""
            val password = c.body.str("password") ?: ""
            enc(store.login(phone.trim(), password))
        },
        // The device's merchant: the Merchant-Id header the app sends once a staff was stored
        // (merchant_id in the query for a manual call).
        Route("GET", "merchant-staff/list-by-merchant", open = true) { c ->
            val mid = (c.ex.requestHeaders.getFirst("Merchant-Id") ?: c.query["merchant_id"])?.trim()?.toLongOrNull()
                ?: throw ApiError(Codes.BAD_REQUEST, "缺少商户ID")
            enc(store.staffOfMerchant(mid))
        },
        Route("POST", "appVersion/update-info", open = true) { c ->
            enc(store.appVersion(c.body.int("terminal_type", "terminalType"), c.body.int("version_code", "versionCode")))
        },
        Route("GET", "merchant/by-merchant-id") { enc(store.merchantInfo()) },
        Route("GET", "merchant-setting/by-merchant") { enc(store.merchantSetting()) },
        Route("GET", "merchant-receipt-setting/by-merchant") { enc(store.receiptSetting()) },
        Route("GET", "merchant-setting/business-day-cut-hour") { enc(store.cutHour()) },
        Route("PUT", "merchant-setting/business-day-cut-hour") { c ->
            store.setCutHour(c.body.int("cut_hour") ?: throw ApiError(Codes.BAD_REQUEST, "缺少cut_hour"))
            JsonPrimitive("ok")
        },
        Route("PUT", "merchant-setting/return-order-kitchen-print") { c ->
            store.setReturnOrderKitchenPrint(c.body.bool("enabled") ?: throw ApiError(Codes.BAD_REQUEST, "缺少enabled"))
            JsonPrimitive("ok")
        },
        Route("GET", "merchant-area/list") { c ->
            enc(store.areas(c.qInt("lastID", 0), c.qInt("limit", 0), c.query["sort"]))
        },
        Route("GET", "staff-area/(\\d+)") { c -> enc(store.staffAreas(c.pathInt(1).toLong())) },
        Route("GET", "merchant-table/list") { c ->
            enc(store.tables(c.qInt("lastID", 0), c.qInt("limit", 0), c.query["sort"]))
        },
        Route("POST", "merchant-table/status/ids") { c ->
            val ids = c.body.intList("ids") ?: throw ApiError(Codes.BAD_REQUEST, "缺少ids")
            enc(store.tableStatuses(ids))
        },
        Route("POST", "order/make-bar-order") { c -> makeTableOrder(c) },
        // read-only extras the app calls around the table screen
        Route("GET", "order/list-by-table/(\\d+)") { c -> enc(store.ordersOfTable(c.pathInt(1))) },
        Route("GET", "order/with-details/(\\d+)") { c -> enc(store.order(c.pathInt(1))) },
        Route("GET", "merchant-food-category/list-with-foods") { enc(store.categoriesWithFoods()) },
        Route("GET", "merchant-food-description/list") { enc(store.foodDescriptions()) },
        Route("GET", "merchant-order-description/list") { enc(store.orderDescriptions()) },
        // shift handover (Shifts.kt): the current shift's summary, confirming it, the shifts confirmed
        Route("GET", "shift/summary") { c -> enc(store.shiftSummary(c.me)) },
        Route("POST", "shift/confirm") { c ->
            fun cash(key: String) = c.body.str(key)?.toDoubleOrNull()
            enc(store.confirmShift(c.me, cash("handover_cash"), cash("keep_cash")))
        },
        Route("GET", "shift/bills") { c ->
            enc(store.shiftBills(c.query["day"], c.query["month"], c.query["lastID"]?.toLongOrNull() ?: 0L, c.qInt("limit", 20)))
        },
        // reservations (Reservations.kt)
        Route("GET", "reservation") { c ->
            enc(store.reservations.list(c.qInt("page", 1), c.qInt("page_size", 20), c.query["status"].orEmpty(),
                c.query["date"].orEmpty(), c.query["phone"].orEmpty().trim(), c.query["table_id"]?.toLongOrNull() ?: 0))
        },
        Route("POST", "reservation") { c ->
            val req = try {
                JSON.decodeFromJsonElement(CreateReservationReq.serializer(), c.body)
            } catch (e: Exception) {
                throw ApiError(Codes.BAD_REQUEST, "参数格式错误")
            }
            enc(store.reservations.create(req, c.me.id))
        },
        Route("POST", "reservation/(\\d+)/status") { c ->
            store.reservations.setStatus(c.pathInt(1).toLong(), c.body.str("status") ?: throw ApiError(Codes.BAD_REQUEST, "缺少status"))
            JsonNull
        },
        Route("GET", "reservation/month-summary") { c ->
            enc(store.reservations.monthSummary(c.query["year"]?.toIntOrNull() ?: throw ApiError(Codes.BAD_REQUEST, "缺少year"),
                c.query["month"]?.toIntOrNull() ?: throw ApiError(Codes.BAD_REQUEST, "缺少month")))
        },
        Route("GET", "reservation/day-tables") { c ->
            enc(store.reservations.dayTables(c.query["date"] ?: throw ApiError(Codes.BAD_REQUEST, "缺少date")))
        },
        // member search, as the reservation form looks a member up (Members.kt)
        Route("GET", "member/search") { c -> enc(store.members.search(c.query["keyword"].orEmpty())) },
        // members (network/api/MemberApi.kt): Members.kt
        Route("GET", "member/list") { c -> enc(store.members.list(c.query["keyword"] ?: "", c.qInt("page", 1), c.qInt("page_size", 20))) },
        Route("POST", "member/create") { c -> enc(store.members.create(c.body)) },
        Route("POST", "member/recharge/(\\d+)") { c -> enc(store.members.recharge(c.pathInt(1), c.body)) },
        Route("POST", "member/adjust-points/(\\d+)") { c -> enc(store.members.adjustPoints(c.pathInt(1), c.body)) },
        Route("POST", "member/(\\d+)/pay-password") { c -> enc(store.members.setPayPassword(c.pathInt(1), c.body)) },
        Route("DELETE", "member/(\\d+)/pay-password") { c -> enc(store.members.clearPayPassword(c.pathInt(1))) },
        Route("DELETE", "member/(\\d+)") { c -> store.members.delete(c.pathInt(1)); JsonNull },
        Route("GET", "member/(\\d+)/balance-records") { c -> enc(store.members.balanceRecords(c.pathInt(1), c.query)) },
        Route("GET", "member/(\\d+)/point-records") { c -> enc(store.members.pointRecords(c.pathInt(1), c.query)) },
        Route("GET", "member/(\\d+)/bills") { c -> enc(store.members.bills(c.pathInt(1), c.query)) },
        // order list (OrderList.kt): the orders page's list, an order with its bill, its vouchers
        Route("POST", "order/list") { c -> enc(store.orderList.list(c.body)) },
        Route("GET", "order/with-bill-and-details/(\\d+)") { c -> enc(store.orderList.withBillAndDetails(c.pathInt(1))) },
        Route("GET", "voucher/redemptions") { c ->
            enc(store.orderList.redemptions(c.query["order_id"]?.toIntOrNull() ?: throw ApiError(Codes.BAD_REQUEST, "缺少order_id")))
        },
        // customer gift cards (CustomerGifts.kt); create, add-amount and adjust pass the admin gate
        Route("POST", "customer-gift/list") { c ->
            enc(store.customerGifts.list(c.query["keyword"].orEmpty(), c.qInt("page", 1), c.qInt("page_size", 20)))
        },
        Route("POST", "customer-gift") { c ->
            adminGate(c)
            val b = c.body
            enc(store.customerGifts.create(b.str("phone") ?: "", b.str("customer_name") ?: "",
                b.num("total_amount") ?: 0.0, b.num("per_use_limit") ?: 0.0, b.str("remark") ?: ""))
        },
        Route("POST", "customer-gift/(\\d+)/add-amount") { c ->
            adminGate(c)
            val b = c.body
            enc(store.customerGifts.addAmount(c.pathInt(1).toLong(), b.num("amount") ?: 0.0, b.num("per_use_limit") ?: 0.0,
                b.str("source_order_id")?.toLongOrNull() ?: 0L, b.str("remark") ?: "", c.me))
        },
        Route("POST", "customer-gift/(\\d+)/adjust") { c ->
            adminGate(c)
            val b = c.body
            enc(store.customerGifts.adjust(c.pathInt(1).toLong(), b.num("adjustment_amount") ?: 0.0,
                b.int("adjustment_type") ?: 0, b.str("remark") ?: "", c.me))
        },
        Route("GET", "customer-gift/(\\d+)/usage-records") { c ->
            enc(store.customerGifts.usageRecords(c.pathInt(1).toLong(), c.qInt("page", 1), c.qInt("page_size", 20)))
        },
        Route("GET", "customer-gift/(\\d+)/recharge-records") { c ->
            enc(store.customerGifts.rechargeRecords(c.pathInt(1).toLong(), c.qInt("page", 1), c.qInt("page_size", 20)))
        },
        Route("GET", "customer-gift/(\\d+)/adjustment-records") { c ->
            enc(store.customerGifts.adjustmentRecords(c.pathInt(1).toLong(), c.qInt("page", 1), c.qInt("page_size", 20)))
        },
        // checkout (Checkout.kt): settling an order by cash, member balance or gift card; the fast-food cash order
        Route("PUT", "order/update-plate-number/(\\d+)") { c ->
            enc(store.updatePlateNumber(c.pathInt(1), c.body.str("plate_number").orEmpty()))
        },
        Route("POST", "order/checkout-with-cash/(\\d+)") { c ->
            paid(c.pathInt(1), store.checkoutWithCash(c.pathInt(1), c.body.int("member_id") ?: 0))
        },
        Route("POST", "order/checkout-with-member-balance/(\\d+)") { c ->
            val (reply, change) = store.checkoutWithMemberBalance(c.pathInt(1), c.body.int("member_id") ?: 0,
                c.body.str("pay_password").orEmpty())
            publisher?.publish(store.merchantId, listOf(change))
            enc(reply)
        },
        Route("GET", "customer-gift/query") { c -> enc(store.customerGifts.byPhone(c.query["phone"].orEmpty())) },
        Route("POST", "order/checkout-with-customer-gift/(\\d+)") { c ->
            val b = c.body
            val (reply, change) = store.checkoutWithCustomerGift(c.pathInt(1), b.str("phone").orEmpty(),
                b.num("gift_deduction") ?: 0.0, b.str("payment_method").orEmpty(), b.num("cash_paid") ?: 0.0,
                b.num("wechat_paid") ?: 0.0, b.num("alipay_paid") ?: 0.0, b.num("member_paid") ?: 0.0,
                b.int("member_id") ?: 0, b.str("member_password").orEmpty())
            publisher?.publish(store.merchantId, listOf(change))
            enc(reply)
        },
        Route("POST", "order/fast-food-make-cash-order") { c ->
            val b = c.body
            enc(store.makeFastFoodCashOrder(c.me.id, b.int("table_id", "tableId") ?: throw ApiError(Codes.BAD_REQUEST, "缺少table_id"),
                b.int("customer_count", "customerCount") ?: 0, b.intList("descriptions") ?: emptyList(),
                b.foods("foods"), b.foods("gift_foods", "giftFoods"), b.str("plate_number", "plateNumber") ?: ""))
        },
        // online payments (Payments.kt): WeChat Pay and Alipay trades, settled once paid; the personal QR codes
        Route("POST", "order/create-wechat-micro-pay") { c ->
            enc(store.createWechatMicroPay(c.body.int("order_id") ?: throw ApiError(Codes.BAD_REQUEST, "缺少order_id"),
                c.body.str("auth_code").orEmpty()))
        },
        Route("POST", "order/wechat-micro-pay-query/(\\d+)") { c -> traded(store.queryWechatMicroPay(c.pathInt(1))) },
        Route("POST", "order/create-wechat-qrcode/(\\d+)") { c -> enc(store.createWechatQrCode(c.pathInt(1))) },
        Route("POST", "order/query-order-by-out-trade-no/(\\d+)") { c -> traded(store.queryWechatTrade(c.pathInt(1))) },
        Route("POST", "order/alipay-trade-pay") { c ->
            enc(store.alipayTradePay(c.body.int("order_id") ?: throw ApiError(Codes.BAD_REQUEST, "缺少order_id"),
                c.body.str("auth_code").orEmpty()))
        },
        Route("POST", "order/alipay-trade-pre-create/(\\d+)") { c -> enc(store.alipayPreCreate(c.pathInt(1))) },
        Route("POST", "order/alipay-trade-query/(\\d+)") { c -> traded(store.queryAlipayTrade(c.pathInt(1))) },
        Route("POST", "order/wechat-personal-checkout/(\\d+)") { c ->
            paid(c.pathInt(1), store.checkoutPersonal(c.pathInt(1), "wechat", c.body.int("member_id") ?: 0))
        },
        Route("POST", "order/alipay-personal-checkout/(\\d+)") { c ->
            val change = store.checkoutPersonal(c.pathInt(1), "alipay", c.body.int("member_id") ?: 0)
            publisher?.publish(store.merchantId, listOf(change))
            JsonPrimitive(c.pathInt(1).toString())
        },
        // ordering at a table (OrderFood.kt): the cashier-mode order, and foods added to an open order
        Route("POST", "order/make-order") { c -> makeTableOrder(c) },
        Route("PUT", "order/add-food/(\\d+)") { c ->
            val b = c.body
            enc(store.addFood(c.me.id, c.pathInt(1), b.intList("descriptions") ?: emptyList(),
                b.foods("foods"), b.foods("gift_foods", "giftFoods"), b.foods("voucher_foods"), b.str("voucher_code") ?: ""))
        },
        // Douyin vouchers (Vouchers.kt): a code's certificate, and using it up on an order or for its dishes
        Route("POST", "voucher/douyin/verify") { c -> enc(store.vouchers.verify(c.body.str("code")?.trim() ?: "")) },
        Route("POST", "voucher/douyin/redeem") { c ->
            enc(store.vouchers.redeem(c.body.str("code")?.trim() ?: "", c.body.int("order_id") ?: 0, c.body.bool("deduct_order") ?: false))
        },
        // batch ordering and batch cash checkout from the dine page (BatchOrders.kt)
        Route("POST", "order/make-batch-order") { c ->
            val b = c.body
            val (ids, changes) = store.makeBatchOrder(c.me.id, b.intList("table_ids") ?: emptyList(),
                b.int("customer_count") ?: 0, b.intList("descriptions") ?: emptyList(),
                b.foods("foods"), b.foods("gift_foods"), b.str("plate_number") ?: "")
            publisher?.publish(store.merchantId, changes)
            enc(ids)
        },
        Route("POST", "order/batch-checkout-with-cash") { c ->
            val (ids, changes) = store.batchCheckoutWithCash(c.body.intList("table_ids") ?: emptyList())
            publisher?.publish(store.merchantId, changes)
            enc(ids)
        },
        // after ordering (OrderChanges.kt): return a dish or the order, urge, transfer, change table, merge orders
        Route("PUT", "order/return-food/(\\d+)") { c ->
            val b = c.body
            published(store.returnFood(c.pathInt(1), b.int("order_detail_id") ?: throw ApiError(Codes.BAD_REQUEST, "缺少order_detail_id"),
                b.int("food_id") ?: 0, b.int("quantity") ?: 0, b.num("weight")?.toFloat() ?: 0f))
        },
        Route("PUT", "order/return-order/(\\d+)") { c -> published(store.returnOrder(c.pathInt(1))) },
        Route("PUT", "order/urge-food/(\\d+)") { c ->
            JsonPrimitive(store.urgeFood(c.pathInt(1), c.body.int("order_detail_id") ?: throw ApiError(Codes.BAD_REQUEST, "缺少order_detail_id")))
        },
        Route("POST", "order/transfer-food") { c ->
            val b = c.body
            published(store.transferFood(c.me.id, b.int("from_order_id") ?: throw ApiError(Codes.BAD_REQUEST, "缺少from_order_id"),
                b.int("detail_id") ?: throw ApiError(Codes.BAD_REQUEST, "缺少detail_id"), b.int("food_id") ?: 0,
                b.int("quantity") ?: 0, b.num("weight")?.toFloat() ?: 0f, b.int("to_order_id"), b.int("to_table_id")))
        },
        Route("PUT", "order/update-changing-table-by-tableId/(\\d+)") { c ->
            published(store.changeTable(c.pathInt(1), c.body.int("table_id") ?: throw ApiError(Codes.BAD_REQUEST, "缺少table_id")))
        },
        Route("PUT", "order/update-changing-orderId-to-orderId") { c ->
            published(store.mergeOrder(c.body.int("original_order_id") ?: throw ApiError(Codes.BAD_REQUEST, "缺少original_order_id"),
                c.body.int("target_order_id") ?: throw ApiError(Codes.BAD_REQUEST, "缺少target_order_id")))
        },
        // statistics (Statistics.kt): computed from the stored orders, bills, recharges and staff
        Route("GET", "statistic_bill/today/([0-9-]+)") { c -> enc(store.statistics.forDay(c.match.groupValues[1], c.query["area_ids"])) },
        Route("GET", "statistic_bill/(day|month)/([0-9-]+)") { c -> enc(store.statistics.bill(c.match.groupValues[2])) },
        Route("GET", "statistic_bill/(day|month)_ranking/([0-9-]+)") { c -> enc(store.statistics.ranking(c.match.groupValues[2], false)) },
        Route("GET", "statistic_bill/(day|month)_category_ranking/([0-9-]+)") { c ->
            enc(store.statistics.ranking(c.match.groupValues[2], true))
        },
        Route("GET", "order-detail/by-day/([0-9-]+)") { c -> enc(store.statistics.detailsOfDay(c.match.groupValues[1])) },
        Route("GET", "staff_statistic") { c ->
            enc(store.statistics.staff(c.query["mode"] ?: "date", c.query["start"].orEmpty(), c.query["end"].orEmpty()))
        },
    )

    /** A settled order: its table's change goes out, its id is the reply. */
    private fun paid(orderId: Int, change: TableChange): JsonElement {
        publisher?.publish(store.merchantId, listOf(change))
        return JsonPrimitive(orderId)
    }

    /** A trade's answer, once a paid trade's settled table is announced. */
    private inline fun <reified T> traded(r: Pair<T, TableChange?>): JsonElement {
        r.second?.let { publisher?.publish(store.merchantId, listOf(it)) }
        return enc(r.first)
    }

    /** The merchant setting's admin password, when it asks for one, must come with the change. */
    private fun adminGate(c: Call) {
        val s = store.merchantSetting()
        if (s.enable_create_member_password && c.body.str("admin_password") != s.create_member_password) {
            throw ApiError(Codes.BAD_REQUEST, "管理员密码错误")
        }
    }

    // created after the routes, so no request is served before they exist
    private val server: HttpServer = HttpServer.create(InetSocketAddress(host, port), 0).apply {
        createContext(PREFIX) { ex -> handle(ex) }
        executor = this@StubBackend.executor
        start()
    }

    init {
        publisher?.connect()
    }

    /** data/MakeOrderRequest.kt: table_id, customer_count, descriptions, foods, gift_foods, plate_number, voucher_code, voucher_foods. */
    private fun makeTableOrder(c: Call): JsonElement {
        val b = c.body
        val tableId = b.int("table_id", "tableId") ?: throw ApiError(Codes.BAD_REQUEST, "缺少table_id")
        val count = b.int("customer_count", "customerCount")
            ?: ((b.int("adults") ?: 0) + (b.int("children") ?: 0))
        val s = store
        val (orderId, change) = s.makeTableOrder(
            staffId = c.me.id, tableId = tableId, customerCount = count,
            descriptions = b.intList("descriptions") ?: emptyList(),
            foods = b.foods("foods"), giftFoods = b.foods("gift_foods", "giftFoods"),
            plateNumber = b.str("plate_number", "plateNumber") ?: "",
            voucherFoods = b.foods("voucher_foods"), voucherCode = b.str("voucher_code") ?: "",
        )
        publisher?.publish(s.merchantId, listOf(change))
        return JsonPrimitive(orderId)
    }

    /** An id for the reply, once the tables it changed are announced on MQTT. */
    private fun published(r: Pair<Int, List<TableChange>>): JsonElement {
        publisher?.publish(store.merchantId, r.second)
        return JsonPrimitive(r.first)
    }

    private fun handle(ex: HttpExchange) {
        var status = 200
        var reply: JsonObject
        try {
            val path = ex.requestURI.path.removePrefix(PREFIX).trimEnd('/')
            val onPath = routes.mapNotNull { r -> r.regex.matchEntire(path)?.let { r to it } }
            val hit = onPath.firstOrNull { it.first.method == ex.requestMethod }
            if (hit == null) {
                status = if (onPath.isEmpty()) 404 else 405
                reply = envelope(status, if (status == 404) "接口不存在: $path" else "不支持的请求方法", JsonNull)
            } else {
                val (route, match) = hit
                val staff = store.authenticate(
                    ex.requestHeaders.getFirst("Staff-Id"),
                    ex.requestHeaders.getFirst("Merchant-Id"),
                    ex.requestHeaders.getFirst("Authorization"),
                )
                if (!route.open && staff == null) {
                    status = 401
                    reply = envelope(401, "登录已失效，请重新登录", JsonNull)
                } else {
                    reply = try {
                        envelope(Codes.OK, "success", route.handler(Call(ex, match, staff)))
                    } catch (e: ApiError) {
                        envelope(e.code, e.message, JsonNull)
                    }
                }
            }
        } catch (e: Exception) {
            status = 500
            reply = envelope(500, "服务器错误: ${e.message}", JsonNull)
        }
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        if (verbose) println("${ex.requestMethod} ${ex.requestURI} -> $status code=${reply["code"]}")
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val PREFIX = "/api/v1/"

        private val JSON = Json {
            encodeDefaults = true
            explicitNulls = true
            ignoreUnknownKeys = true
        }

        private inline fun <reified T> enc(v: T): JsonElement = JSON.encodeToJsonElement(v)

        /** "code" first: the app peeks the first 512 bytes of a body for "code":10004. */
        private fun envelope(code: Int, msg: String, data: JsonElement) = buildJsonObject {
            put("code", code)
            put("msg", msg)
            put("data", data)
        }

        private fun JsonObject.first(vararg keys: String): JsonElement? =
            keys.firstNotNullOfOrNull { k -> this[k]?.takeIf { it !is JsonNull } }

        private fun JsonObject.prim(vararg keys: String): JsonPrimitive? = first(*keys)?.let {
            it as? JsonPrimitive ?: throw ApiError(Codes.BAD_REQUEST, "参数${keys[0]}格式错误")
        }

        private fun JsonObject.str(vararg keys: String): String? = prim(*keys)?.contentOrNull

        private fun JsonObject.int(vararg keys: String): Int? = prim(*keys)?.let {
            it.intOrNull ?: it.contentOrNull?.trim()?.toIntOrNull() ?: throw ApiError(Codes.BAD_REQUEST, "参数${keys[0]}必须是整数")
        }

        private fun JsonObject.num(vararg keys: String): Double? = prim(*keys)?.let {
            it.contentOrNull?.trim()?.toDoubleOrNull() ?: throw ApiError(Codes.BAD_REQUEST, "参数${keys[0]}必须是数字")
        }

        private fun JsonObject.bool(vararg keys: String): Boolean? = prim(*keys)?.let {
            it.booleanOrNull ?: it.intOrNull?.let { i -> i != 0 } ?: throw ApiError(Codes.BAD_REQUEST, "参数${keys[0]}必须是布尔值")
        }

        private fun JsonObject.intList(vararg keys: String): List<Int>? = first(*keys)?.let { e ->
            (e as? JsonArray ?: throw ApiError(Codes.BAD_REQUEST, "参数${keys[0]}必须是数组")).map {
                it.jsonPrimitive.intOrNull ?: throw ApiError(Codes.BAD_REQUEST, "参数${keys[0]}必须是整数数组")
            }
        }

        private fun JsonObject.foods(vararg keys: String): List<OrderFoodReq> = first(*keys)?.let { e ->
            (e as? JsonArray ?: throw ApiError(Codes.BAD_REQUEST, "参数${keys[0]}必须是数组")).map {
                try {
                    JSON.decodeFromJsonElement(OrderFoodReq.serializer(), it.jsonObject)
                } catch (x: Exception) {
                    throw ApiError(Codes.BAD_REQUEST, "参数${keys[0]}格式错误")
                }
            }
        } ?: emptyList()

        private fun loadSeed(file: File?): Seed {
            val text = file?.readText(Charsets.UTF_8)
                ?: StubBackend::class.java.getResourceAsStream("/seed.json")!!.use { it.readBytes().toString(Charsets.UTF_8) }
            return JSON.decodeFromString(Seed.serializer(), text)
        }

        /**
         * Starts a server on 127.0.0.1: port 0 picks a free port (see port()); mqttUrl, when given,
         * is the broker the table changes are published to; seed replaces the bundled seed.json.
         */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, mqttUrl: String? = null, seed: File? = null): StubBackend =
            StubBackend("127.0.0.1", port, mqttUrl, seed, verbose = false)

        /** --port N (default 8080), --seed FILE, --mqtt tcp://HOST:PORT, --host ADDR (default 127.0.0.1) */
        @JvmStatic
        fun main(args: Array<String>) {
            val opts = HashMap<String, String>()
            var i = 0
            while (i < args.size) {
                val a = args[i]
                require(a.startsWith("--") && i + 1 < args.size) { "usage: --port N [--seed FILE] [--mqtt URL] [--host ADDR]" }
                opts[a.removePrefix("--")] = args[i + 1]
                i += 2
            }
            val backend = StubBackend(
                opts["host"] ?: "127.0.0.1", opts["port"]?.toInt() ?: 8080, opts["mqtt"],
                opts["seed"]?.let { File(it) }, verbose = true,
            )
            val done = CountDownLatch(1)
            Runtime.getRuntime().addShutdownHook(Thread { backend.stop(); done.countDown() })
            println("stub backend listening: port=${backend.port()} base=${backend.baseUrl()} merchant=${backend.merchantId()} " +
                "mqtt=${opts["mqtt"] ?: "off"} topic=psr/v1/${backend.merchantId()}/table-status")
            System.out.flush()
            done.await()
        }
    }
}
