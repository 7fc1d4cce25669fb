/*
 * Serializable record of four mutable strings (name, exp, value, logic), all required when
 * decoding.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class QueryColumn(
    var name:String,
    var exp:String,
    var value:String,
    var logic:String
)
