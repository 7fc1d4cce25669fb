/*
 * Holds a serializable staff record; every field defaults to null, so kotlinx.serialization can
 * decode a payload that omits any key.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable

/**
 * Marking the class with this opt-in annotation makes every caller of Staff opt in too; the
 * permission flags are nullable Ints, not Booleans.
 */
@InternalSerializationApi
@Serializable
data class Staff(
    var id: Long?=null,
    var merchant_id: Long?=null,
    var name_zh: String?=null,
    var name_ug: String?=null,
    var phone: String?=null,
    var token: String?=null,
    var avatar: String?=null,
    var role_id: Int?=null,
    var role_name_zh: String?=null,
    var role_name_ug: String?=null,
    var is_super: Int?=null,
    var can_return_food: Int?=null,
    var can_gift_food: Int?=null,
    var bar_permissions: BarPermissions?=null
)
