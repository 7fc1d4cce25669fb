/*
 * Request body for the app version check: the terminal type and the installed version code, sent
 * under the same snake_case keys AppVersion uses.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VersionRequest(
    @SerialName("terminal_type")
    val terminalType: Int,
    @SerialName("version_code")
    val versionCode: Int
)
