/*
 * Serializable wrapper carrying an integer code, a message and a nullable list of items.
 */
package cn.com.garmerio.psr_bar.network.data

import kotlinx.serialization.Serializable

@Serializable
class ListResult<T>(
    var code: Int,
    var msg: String,
    var data: List<T>?
)
