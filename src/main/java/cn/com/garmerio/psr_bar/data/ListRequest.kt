/*
 * Carries page, limit, sort and query columns for a list request.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * All properties are var, so callers can adjust a request after building it.
 */
@Serializable
data class ListRequest(
    var page: Int,
    var limit: Int,
    var sort: String,
    var columns: List<QueryColumn>,
)
