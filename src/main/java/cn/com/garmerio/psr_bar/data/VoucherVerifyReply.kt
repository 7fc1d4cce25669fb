package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * 核销结果
 */
@Serializable
data class VoucherVerifyReply(
    val verify_token: String = "",
    val certificates: List<VoucherCertificate> = emptyList()
)
