/*
 * Serializable wrapper carrying an integer code, a message and one nullable typed value.
 */
package cn.com.garmerio.psr_bar.network.data

import kotlinx.serialization.Serializable

@Serializable
class ObjectResult<T> (
    var code: Int,
    var msg: String,
    var data: T?
)
