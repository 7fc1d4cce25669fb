/*
 * Holds a version record decoded by kotlinx.serialization from snake_case keys; force_update goes
 * through IntToBooleanSerializer rather than plain Boolean decoding.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only should_update has a default, so any other missing key makes decoding fail.
 */
@Serializable
data class AppVersion(
    @SerialName("should_update")
    val shouldUpdate: Boolean = false,
    val id: Int,
    @SerialName("version_code")
    val versionCode: Int,
    @SerialName("version_name")
    val versionName: String,
    @SerialName("update_content")
    val updateContent: String,
    @SerialName("download_url")
    val downloadUrl: String,
    @SerialName("force_update")
    @Serializable(with = IntToBooleanSerializer::class)
    val forceUpdate: Boolean,
    @SerialName("terminal_type")
    val terminalType: Int,
    @SerialName("min_support_version")
    val minSupportVersion: Int
)
