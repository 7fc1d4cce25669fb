/*
 * Holds a merchant's profile as plain serializable data, with MerchantInfo wrapping one Merchant
 * under a merchant key.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class Merchant(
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
    val agent_phone: String
) {
    @Serializable
    data class MerchantInfo(
        val merchant: Merchant,
    )
}
