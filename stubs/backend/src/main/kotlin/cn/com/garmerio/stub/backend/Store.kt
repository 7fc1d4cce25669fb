/*
 * The stub backend standing in for the app's server: its in-memory state, built from one seed and
 * changed only through the operations below. Every operation runs under the store's lock; a
 * refused one throws ApiError, which the HTTP layer turns into {code, msg, data: null}.
 */
package cn.com.garmerio.stub.backend

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

/** A refusal the app sees as a non-zero `code` with `msg` (HTTP 200, as the app's repos read it). */
class ApiError(val code: Int, override val message: String) : RuntimeException(message)

object Codes {
    const val OK = 0 // network/repo/: `if (result.code == 0)` is success
    const val WRONG_LOGIN = 20910 // vm/LoginCollector.kt: "手机号或密码错误"
    const val BAD_REQUEST = 40000
    const val NOT_FOUND = 40400
}

/** Which tables an operation changed, as the MQTT sync announces them. */
data class TableChange(val tableId: Int, val status: Int, val event: String)

class Store(private val seed: Seed, internal val tokens: HashMap<String, Long> = HashMap()) { // tokens: token -> staff id
    val merchant: MerchantRec = seed.merchant
    val merchantId: Long get() = merchant.id
    private val setting: MerchantSettingRec = seed.merchant_setting.copy(
        merchant_id = seed.merchant_setting.merchant_id.takeIf { it != 0L } ?: merchant.id,
    )
    private val staff: List<StaffRec> =
        seed.staff.map { if (it.merchant_id == 0L) it.copy(merchant_id = merchant.id) else it }
    internal val tables: List<TableRec> = seed.tables.map { it.copy() }
    private val areas = seed.areas
    private val foodDescriptions = seed.food_descriptions.associateBy { it.id }
    private val orderDescriptions = seed.order_descriptions.associateBy { it.id }
    private val menu: Map<Int, Pair<FoodRec, Int>> =
        seed.food_categories.flatMap { c -> c.foods.map { it.id to (it to c.id) } }.toMap()
    internal val orders = LinkedHashMap<Int, OrderWithDetailsOut>()
    internal var nextDetailId = 1
    internal val shifts = Shifts(seed.shift)
    val reservations = Reservations(merchant.id, seed.reservations, tables)
    val members = Members(seed.members, merchant.id, setting) // member/...: Members.kt
    val customerGifts = CustomerGifts(seed.customer_gifts)
    val payments = Payments() // the payment providers' trades: Payments.kt

    init {
        require(staff.map { it.phone }.toSet().size == staff.size) { "seed: staff phones must be unique" }
        for (o in seed.orders + seed.shift.orders) {
            val order = buildOrder(o.id, o.table_id, o.staff_id, o.customer_count, o.descriptions, o.foods,
                o.gift_foods, o.plate_number, o.created_at)
            orders[o.id] = order
        }
        shifts.markPaid(orders)
        for (t in tables) {
            val cur = t.current_order_id ?: continue
            require(orders[cur]?.order?.table_id == t.id) { "seed: table ${t.id} names order $cur, which is not an order of it" }
        }
    }

    /** The order list area (OrderList.kt), with the seed's paid orders. */
    internal val orderList = OrderList(seed.paid_orders, orders, this) { p, createdAt ->
        require(p.id !in orders) { "seed: paid order ${p.id} has the id of another order" }
        buildOrder(p.id, p.table_id, p.staff_id, p.customer_count, p.descriptions, p.foods, p.gift_foods, "", createdAt)
    }

    /** Statistics (Statistics.kt), from the orders, their bills, the members' recharges and the staff. */
    internal val statistics = Statistics(this, orders, tables, seed.food_categories, staff, orderList, shifts, members) {
        setting.business_day_cut_hour
    }

    /** Douyin vouchers (Vouchers.kt), their redemptions kept with the order list's. */
    val vouchers = Vouchers(seed.douyin_vouchers, orders, orderList, this) { menuFood(it).first }

    // ---- staff / auth ----

    @Synchronized
    fun login(phone: String, password: String): StaffOut {
        val s = staff.firstOrNull { it.phone == phone }
        if (s == null || password.isEmpty() || (password != s.password && password != s.pin)) {
            throw ApiError(Codes.WRONG_LOGIN, "手机号或密码错误")
        }
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = s.id
        return s.out(token)
    }

    /** The staff the three headers name, or null when they do not match a token issued at login. */
    @Synchronized
    fun authenticate(staffId: String?, merchantIdHeader: String?, token: String?): StaffRec? {
        val sid = staffId?.trim()?.toLongOrNull() ?: return null
        val mid = merchantIdHeader?.trim()?.toLongOrNull() ?: return null
        val t = token?.trim()?.removePrefix("Bearer ")?.trim() ?: return null
        if (tokens[t] != sid) return null
        return staff.firstOrNull { it.id == sid && it.merchant_id == mid }
    }

    @Synchronized
    fun staffOfMerchant(merchantId: Long): List<StaffOut> {
        if (merchantId != merchant.id) throw ApiError(Codes.NOT_FOUND, "商户不存在")
        return staff.filter { it.merchant_id == merchantId }.sortedBy { it.id }.map { it.out(null) }
    }

    @Synchronized
    fun staffAreas(staffId: Long): StaffAreaReplyOut {
        val s = staff.firstOrNull { it.id == staffId } ?: throw ApiError(Codes.NOT_FOUND, "员工不存在")
        return StaffAreaReplyOut(s.area_ids)
    }

    // ---- app version ----

    @Synchronized
    fun appVersion(terminalType: Int?, versionCode: Int?): AppVersionOut {
        val type = terminalType ?: 1
        val v = seed.app_versions.filter { it.terminal_type == type }.maxByOrNull { it.version_code }
            ?: throw ApiError(Codes.NOT_FOUND, "未找到该终端的版本信息")
        val installed = versionCode ?: 0
        val update = v.version_code > installed
        // forced when the seed says so or the installed version is below the lowest one supported
        val force = update && (v.force_update != 0 || installed < v.min_support_version)
        return AppVersionOut(
            should_update = update,
            id = v.id, version_code = v.version_code, version_name = v.version_name,
            update_content = v.update_content, download_url = v.download_url,
            force_update = if (force) 1 else 0, terminal_type = v.terminal_type,
            min_support_version = v.min_support_version,
        )
    }

    // ---- merchant and settings ----

    fun merchantInfo() = MerchantInfoOut(merchant.out())

    @Synchronized
    fun merchantSetting(): MerchantSettingRec = setting.copy()

    fun receiptSetting(): ReceiptSettingRec = seed.receipt_setting

    @Synchronized
    fun cutHour() = CutHourReplyOut(setting.business_day_cut_hour)

    @Synchronized
    fun setCutHour(hour: Int) {
        if (hour !in 0..23) throw ApiError(Codes.BAD_REQUEST, "营业日切换时间必须在0到23点之间")
        setting.business_day_cut_hour = hour
    }

    @Synchronized
    fun setReturnOrderKitchenPrint(enabled: Boolean) {
        setting.enable_return_order_kitchen_print = enabled
    }

    // ---- areas, tables ----

    /** The list endpoints' lastID/limit/sort paging: ids above lastID, ordered by sort (or id). */
    private fun <T> page(items: List<T>, id: (T) -> Int, sort: (T) -> Int, lastId: Int, limit: Int, by: String?): List<T> {
        val sorted = if (by == "sort") items.sortedWith(compareBy(sort, id)) else items.sortedBy(id)
        return sorted.filter { id(it) > lastId }.take(if (limit > 0) limit else Int.MAX_VALUE)
    }

    @Synchronized
    fun areas(lastId: Int, limit: Int, sort: String?): List<SimpleDataOut> =
        page(areas, { it.id }, { it.sort }, lastId, limit, sort).map { it.out() }

    @Synchronized
    fun tables(lastId: Int, limit: Int, sort: String?): List<TableOut> =
        page(tables, { it.id }, { it.sort }, lastId, limit, sort).map { it.out() }

    @Synchronized
    fun tableStatuses(ids: List<Int>): List<Int> = ids.map { id ->
        (tables.firstOrNull { it.id == id } ?: throw ApiError(Codes.NOT_FOUND, "餐桌不存在: $id")).status
    }

    @Synchronized
    fun table(id: Int): TableOut? = tables.firstOrNull { it.id == id }?.out()

    // ---- foods and descriptions ----

    fun categoriesWithFoods(): List<FoodCategoryOut> = seed.food_categories.map { c ->
        FoodCategoryOut(c.id, c.name_zh, c.name_ug, c.foods.map { f ->
            FoodOut(
                id = f.id, name_zh = f.name_zh, name_ug = f.name_ug, image = f.image, category_id = c.id,
                price = f.price, is_particlable = f.is_particlable,
                // A Food's descriptions are the ones chosen for it (the quantity panel pre-selects them):
                // none on the menu; the seed's list is the notes an order may give the food.
                descriptions = emptyList(),
                specs = f.specs,
            )
        })
    }

    /** is_active is the app's mark of a chosen note (the quantity panel starts from it): none yet. */
    fun foodDescriptions() = FoodDescriptionListOut(foodDescriptions.values.map { it.copy(is_active = false) })
    fun orderDescriptions() = OrderDescriptionListOut(orderDescriptions.values.toList())

    // ---- orders ----

    @Synchronized
    fun ordersOfTable(tableId: Int): List<OrderWithDetailsOut> {
        if (tables.none { it.id == tableId }) throw ApiError(Codes.NOT_FOUND, "餐桌不存在")
        return orders.values.filter { it.order.table_id == tableId && it.order.status == ORDER_UNPAID }
    }

    @Synchronized
    fun order(orderId: Int): OrderWithDetailsOut =
        orders[orderId] ?: throw ApiError(Codes.NOT_FOUND, "订单不存在")

    /**
     * Opens an order on a table (order/make-bar-order): prices the foods from the menu, stores the
     * order unpaid, and makes the table DINING with this order as its current one.
     */
    @Synchronized
    fun makeTableOrder(
        staffId: Long, tableId: Int, customerCount: Int, descriptions: List<Int>,
        foods: List<OrderFoodReq>, giftFoods: List<OrderFoodReq>, plateNumber: String,
        voucherFoods: List<OrderFoodReq> = emptyList(), voucherCode: String = "",
    ): Pair<Int, TableChange> {
        val id = (orders.keys.maxOrNull() ?: 0) + 1
        val order = buildOrder(id, tableId, staffId, customerCount, descriptions, foods, giftFoods, plateNumber,
            LocalDateTime.now().format(TIME), voucherFoods, voucherCode)
        if (voucherFoods.isNotEmpty()) vouchers.order(voucherCode, id, order.order.order_no)
        orders[id] = order
        val table = tables.first { it.id == tableId }
        table.status = TABLE_DINING
        table.current_order_id = id
        return id to TableChange(tableId, table.status, "order_created")
    }

    internal fun buildOrder(
        id: Int, tableId: Int, staffId: Long, customerCount: Int, descriptions: List<Int>,
        foods: List<OrderFoodReq>, giftFoods: List<OrderFoodReq>, plateNumber: String, createdAt: String,
        voucherFoods: List<OrderFoodReq> = emptyList(), voucherCode: String = "", // a voucher's dishes, which it pays
    ): OrderWithDetailsOut {
        // A fast-food order (table 0) stands at no table.
        val table = if (tableId == 0) null else tables.firstOrNull { it.id == tableId } ?: throw ApiError(Codes.NOT_FOUND, "餐桌不存在")
        val s = staff.firstOrNull { it.id == staffId } ?: throw ApiError(Codes.NOT_FOUND, "员工不存在")
        if (foods.isEmpty() && giftFoods.isEmpty() && voucherFoods.isEmpty()) throw ApiError(Codes.BAD_REQUEST, "请至少选择一个菜品")
        if (customerCount < 0) throw ApiError(Codes.BAD_REQUEST, "人数不能为负数")
        val orderDescs = descriptions.map { d ->
            orderDescriptions[d] ?: throw ApiError(Codes.NOT_FOUND, "订单备注不存在: $d")
        }
        val details = (foods.map { it to false } + giftFoods.map { it to true } + voucherFoods.map { it to null }).map { (f, gift: Boolean?) ->
            val (food, categoryId) = menuFood(f.id)
            if (food.is_particlable) {
                if (f.weight <= 0f) throw ApiError(Codes.BAD_REQUEST, "称重菜品「${food.name_zh}」的重量必须大于0")
            } else if (f.quantity <= 0) {
                throw ApiError(Codes.BAD_REQUEST, "菜品「${food.name_zh}」的数量必须大于0")
            }
            var unit = food.price
            var nameZh = food.name_zh
            var nameUg = food.name_ug
            if (f.spec_name_zh.isNotBlank() || f.spec_name_ug.isNotBlank()) {
                val spec = food.specs?.firstOrNull {
                    (f.spec_name_zh.isNotBlank() && it.name_zh == f.spec_name_zh) ||
                        (f.spec_name_zh.isBlank() && it.name_ug == f.spec_name_ug)
                } ?: throw ApiError(Codes.NOT_FOUND, "菜品「${food.name_zh}」没有规格「${f.spec_name_zh.ifBlank { f.spec_name_ug }}」")
                unit = spec.price
                nameZh = "${food.name_zh}(${spec.name_zh})"
                nameUg = "${food.name_ug}(${spec.name_ug})"
            }
            if (f.flavors_zh.isNotBlank()) nameZh += "[${f.flavors_zh}]"
            if (f.flavors_ug.isNotBlank()) nameUg += "[${f.flavors_ug}]"
            val descs = f.descriptions.map { d ->
                if (d !in food.descriptions) throw ApiError(Codes.NOT_FOUND, "菜品「${food.name_zh}」没有备注: $d")
                foodDescriptions[d] ?: throw ApiError(Codes.NOT_FOUND, "菜品备注不存在: $d")
            }
            OrderDetailOut(
                id = nextDetailId++, food_is_particlable = food.is_particlable,
                food_quantity = if (food.is_particlable) 0 else f.quantity,
                food_weight = if (food.is_particlable) f.weight else 0f,
                food_id = food.id, food_category_id = categoryId, food_name_zh = nameZh, food_name_ug = nameUg,
                price = if (gift == null) 0f else unit, is_gift = gift == true, descriptions = descs, created_at = createdAt, original_price = unit,
                source_type = if (gift == null) 2 else 1, voucher_code = if (gift == null) voucherCode else "",
            )
        }
        val total = details.filter { !it.is_gift }.sumOf {
            it.price.toDouble() * (if (it.food_is_particlable) it.food_weight.toDouble() else it.food_quantity.toDouble())
        }
        val order = OrderOut(
            id = id,
            order_no = createdAt.filter { it.isDigit() } + "%04d".format(id),
            status = ORDER_UNPAID,
            customer_count = customerCount,
            food_count = details.sumOf { if (it.food_is_particlable) 1 else it.food_quantity },
            total_price = Math.round(total * 100) / 100.0,
            table_id = tableId,
            staff_id = s.id,
            meta_info = MetaInfoOut(SimpleInfoOut(s.id, s.name_ug, s.name_zh), SimpleDataOut(tableId, table?.name_zh ?: "", table?.name_ug ?: "")),
            descriptions = orderDescs.map { SimpleDataOut(it.id, it.name_zh, it.name_ug) },
            created_at = createdAt,
            plate_number = plateNumber,
        )
        return OrderWithDetailsOut(order, details)
    }

    // ---- shift handover (Shifts.kt) ----

    @Synchronized
    fun shiftSummary(me: StaffRec) = shifts.summary(me, orders.values, LocalDateTime.now().format(TIME))

    @Synchronized
    fun confirmShift(me: StaffRec, handover: Double?, keep: Double?) =
        shifts.confirm(me, merchantId, orders.values, LocalDateTime.now().format(TIME), handover, keep)

    @Synchronized
    fun shiftBills(day: String?, month: String?, lastId: Long, limit: Int) = shifts.bills(day, month, lastId, limit)

    private fun menuFood(id: Int) = menu[id] ?: throw ApiError(Codes.NOT_FOUND, "菜品不存在: $id")

    companion object {
        internal val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    }
}
