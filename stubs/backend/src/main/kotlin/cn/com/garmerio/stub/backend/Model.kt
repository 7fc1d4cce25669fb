/*
 * The stub backend standing in for the app's server: the records of its seed (seed.json) and the
 * payloads it answers with. The *Out classes carry exactly the JSON keys of the app's data classes
 * (the classes in data/ and the replies in network/api/); the seed records add what only the server knows (passwords,
 * PINs, sort keys, the staff's areas).
 */
package cn.com.garmerio.stub.backend

import kotlinx.serialization.Serializable

// ---- seed ----

@Serializable
data class Seed(
    val merchant: MerchantRec,
    val merchant_setting: MerchantSettingRec,
    val receipt_setting: ReceiptSettingRec = ReceiptSettingRec(),
    val app_versions: List<AppVersionRec> = emptyList(),
    val staff: List<StaffRec>,
    val areas: List<AreaRec> = emptyList(),
    val tables: List<TableRec> = emptyList(),
    val food_descriptions: List<DescriptionOut> = emptyList(),
    val order_descriptions: List<DescriptionOut> = emptyList(),
    val food_categories: List<CategoryRec> = emptyList(),
    val orders: List<SeedOrder> = emptyList(),
    val shift: ShiftSeed = ShiftSeed(),
    val reservations: List<SeedReservation> = emptyList(),
    val members: MembersSeed = MembersSeed(),
    val paid_orders: List<SeedPaidOrder> = emptyList(), // OrderList.kt
    val customer_gifts: List<CustomerGiftSeed> = emptyList(),
    val douyin_vouchers: List<SeedDouyinVoucher> = emptyList(), // Vouchers.kt
)

/** data/Merchant.kt plus the merchant's id. */
@Serializable
data class MerchantRec(
    val id: Long,
    val name_zh: String,
    val name_ug: String,
    val phone: String,
    val logo: String = "",
    val start_time: String,
    val end_time: String,
    val week_days: String,
    val address_zh: String,
    val address_ug: String,
    val status: Int,
    val expire_at: String,
    val agent_name_zh: String,
    val agent_name_ug: String,
    val agent_phone: String,
) {
    fun out() = MerchantOut(
        name_zh, name_ug, phone, logo, start_time, end_time, week_days, address_zh, address_ug,
        status, expire_at, agent_name_zh, agent_name_ug, agent_phone,
    )
}

/** data/MerchantSetting.kt; merchant_id is filled from the merchant when the seed leaves it 0. */
@Serializable
data class MerchantSettingRec(
    var merchant_id: Long = 0,
    var is_fast_food: Boolean,
    var checkout_mode: Int,
    var can_receive_cash: Int,
    var wechat_payment_mode: Int,
    var alipay_payment_mode: Int,
    var wechat_payment_qr: String = "",
    var alipay_payment_qr: String = "",
    var wechat_merchant_id: String = "",
    var wechat_sub_merchant_id: String = "",
    var enable_create_member_password: Boolean = false,
    var create_member_password: String = "",
    var enable_recharge_password: Boolean = false,
    var recharge_password: String = "",
    var enable_return_order_kitchen_print: Boolean = true,
    var business_day_cut_hour: Int = 0,
)

/** data/ReceiptSetting.kt */
@Serializable
data class ReceiptSettingRec(
    val table_top_info_size: Int = 1,
    val table_order_info_size: Int = 1,
    val bar_tail_1_zh: String = "",
    val bar_tail_2_zh: String = "",
    val bar_tail_1_ug: String = "",
    val bar_tail_2_ug: String = "",
    val bar_tail_size: Int = 1,
)

/** The latest version of one terminal type (constants/TerminalType.kt). */
@Serializable
data class AppVersionRec(
    val id: Int,
    val terminal_type: Int,
    val version_code: Int,
    val version_name: String,
    val update_content: String,
    val download_url: String,
    val force_update: Int = 0,
    val min_support_version: Int = 0,
)

@Serializable
data class BarPermissionsOut(
    val menus: List<String> = emptyList(),
    val details: Map<String, List<String>> = emptyMap(),
)

/** data/Staff.kt plus what only the server keeps: password, numeric PIN and the staff's areas. */
@Serializable
data class StaffRec(
    val id: Long,
    val merchant_id: Long = 0,
    val name_zh: String,
    val name_ug: String,
    val phone: String,
    val password: String,
    val pin: String,
    val avatar: String = "",
    val role_id: Int,
    val role_name_zh: String,
    val role_name_ug: String,
    val is_super: Int = 0,
    val can_return_food: Int = 0,
    val can_gift_food: Int = 0,
    val bar_permissions: BarPermissionsOut = BarPermissionsOut(),
    val area_ids: List<Long> = emptyList(),
) {
    fun out(token: String?) = StaffOut(
        id, merchant_id, name_zh, name_ug, phone, token, avatar, role_id, role_name_zh, role_name_ug,
        is_super, can_return_food, can_gift_food, bar_permissions,
    )
}

@Serializable
data class AreaRec(
    val id: Int,
    val name_zh: String,
    val name_ug: String,
    val floor_zh: String? = null,
    val floor_ug: String? = null,
    val sort: Int = 0,
) {
    fun out() = SimpleDataOut(id, name_zh, name_ug, floor_zh, floor_ug)
}

/** data/Table.kt plus its sort key and the table's current order (null when none). */
@Serializable
data class TableRec(
    val id: Int,
    val name_zh: String,
    val name_ug: String,
    val area_id: Int,
    val sort: Int = 0,
    var status: Int = TABLE_EMPTY,
    var current_order_id: Int? = null,
) {
    fun out() = TableOut(id, name_zh, name_ug, status, area_id, current_order_id)
}

@Serializable
data class SpecOut(val id: Int = 0, val name_zh: String, val name_ug: String, val price: Float)

@Serializable
data class FoodRec(
    val id: Int,
    val name_zh: String,
    val name_ug: String,
    val image: String = "",
    val price: Float,
    val is_particlable: Boolean = false,
    val descriptions: List<Int> = emptyList(),
    val specs: List<SpecOut>? = null,
)

@Serializable
data class CategoryRec(val id: Int, val name_zh: String, val name_ug: String, val foods: List<FoodRec> = emptyList())

/** An order of the seed, in the shape of the make-order request plus id, staff and time. */
@Serializable
data class SeedOrder(
    val id: Int,
    val table_id: Int,
    val staff_id: Long,
    val customer_count: Int = 0,
    val created_at: String,
    val descriptions: List<Int> = emptyList(),
    val foods: List<OrderFoodReq> = emptyList(),
    val gift_foods: List<OrderFoodReq> = emptyList(),
    val plate_number: String = "",
)

/** One food of data/MakeOrderRequest.kt's OrderRequestFood. */
@Serializable
data class OrderFoodReq(
    val id: Int,
    val quantity: Int = 0,
    val weight: Float = 0f,
    val descriptions: List<Int> = emptyList(),
    val spec_name_zh: String = "",
    val spec_name_ug: String = "",
    val flavors_zh: String = "",
    val flavors_ug: String = "",
)

// ---- payloads (keys as the app's data classes) ----

@Serializable
data class MerchantOut(
    val name_zh: String,
    val name_ug: String,
    val phone: String,
    val logo: String,
    val start_time: String,
    val end_time: String,
    val week_days: String,
    val address_zh: String,
    val address_ug: String,
    val status: Int,
    val expire_at: String,
    val agent_name_zh: String,
    val agent_name_ug: String,
    val agent_phone: String,
)

/** data/Merchant.kt MerchantInfo */
@Serializable
data class MerchantInfoOut(val merchant: MerchantOut)

/** data/AppVersion.kt; force_update is 0/1 (the app reads it through IntToBooleanSerializer). */
@Serializable
data class AppVersionOut(
    val should_update: Boolean,
    val id: Int,
    val version_code: Int,
    val version_name: String,
    val update_content: String,
    val download_url: String,
    val force_update: Int,
    val terminal_type: Int,
    val min_support_version: Int,
)

@Serializable
data class StaffOut(
    val id: Long,
    val merchant_id: Long,
    val name_zh: String,
    val name_ug: String,
    val phone: String,
    val token: String?,
    val avatar: String,
    val role_id: Int,
    val role_name_zh: String,
    val role_name_ug: String,
    val is_super: Int,
    val can_return_food: Int,
    val can_gift_food: Int,
    val bar_permissions: BarPermissionsOut,
)

/** data/SimpleData.kt */
@Serializable
data class SimpleDataOut(
    val id: Int?,
    val name_zh: String?,
    val name_ug: String?,
    val floor_zh: String? = null,
    val floor_ug: String? = null,
)

/** data/StaffAreaReply.kt */
@Serializable
data class StaffAreaReplyOut(val area_ids: List<Long>)

/** data/Table.kt, plus current_order_id (the app ignores keys it does not know). */
@Serializable
data class TableOut(
    val id: Int,
    val name_zh: String,
    val name_ug: String,
    val status: Int,
    val area_id: Int,
    val current_order_id: Int?,
)

/** network/api/CutHourReply.kt */
@Serializable
data class CutHourReplyOut(val cut_hour: Int)

/** data/Description.kt */
@Serializable
data class DescriptionOut(val id: Int, val name_zh: String, val name_ug: String, val is_active: Boolean = true)

@Serializable
data class FoodDescriptionListOut(val merchant_food_descriptions: List<DescriptionOut>)

@Serializable
data class OrderDescriptionListOut(val merchant_order_descriptions: List<DescriptionOut>)

/** data/Food.kt (the keys a server fills) */
@Serializable
data class FoodOut(
    val id: Int,
    val name_zh: String,
    val name_ug: String,
    val image: String,
    val category_id: Int,
    val price: Float,
    val is_category: Boolean = false,
    val is_particlable: Boolean,
    val descriptions: List<SimpleDataOut>,
    val specs: List<SpecOut>?,
)

/** data/FoodCategory.kt */
@Serializable
data class FoodCategoryOut(val id: Int, val name_zh: String, val name_ug: String, val foods: List<FoodOut>)

/** data/SimpleInfo.kt */
@Serializable
data class SimpleInfoOut(val id: Long, val name_ug: String, val name_zh: String)

@Serializable
data class MetaInfoOut(val staff: SimpleInfoOut, val table: SimpleDataOut)

/** data/Order.kt */
@Serializable
data class OrderOut(
    val id: Int,
    val order_no: String,
    val status: Int,
    val customer_count: Int,
    val food_count: Int,
    val total_price: Double,
    val table_id: Int,
    val staff_id: Long,
    val is_batch: Boolean = false,
    val meta_info: MetaInfoOut,
    val descriptions: List<SimpleDataOut>,
    val created_at: String,
    val plate_number: String,
)

/** data/OrderDetail.kt */
@Serializable
data class OrderDetailOut(
    val id: Int,
    val food_is_particlable: Boolean,
    val food_quantity: Int,
    val food_weight: Float,
    val food_id: Int,
    val food_category_id: Int,
    val food_name_zh: String,
    val food_name_ug: String,
    val price: Float,
    val is_gift: Boolean,
    val descriptions: List<DescriptionOut>,
    val created_at: String,
    val source_type: Int = 1,
    val voucher_code: String = "",
    val original_price: Float,
    val urge_count: Int = 0, // times the kitchen was urged for it (order/urge-food, OrderChanges.kt)
)

/** data/Order.kt WithDetails */
@Serializable
data class OrderWithDetailsOut(val order: OrderOut, val details: List<OrderDetailOut>)

/** The payload mqtt/MqttTableSync.kt parses from psr/v1/{merchantId}/table-status. */
@Serializable
data class TableStatusPayload(val tableId: Long, val status: Int, val event: String, val ts: Long)

// constants/TableStatus.kt and constants/OrderStatus.kt
const val TABLE_DINING = 1
const val TABLE_EMPTY = 2
const val TABLE_TAKEN = 3
const val ORDER_UNPAID = 1
const val ORDER_PAID = 2
