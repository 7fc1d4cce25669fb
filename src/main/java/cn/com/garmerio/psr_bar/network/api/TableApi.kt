/*
 * Retrofit calls for merchant tables: a fixed query fetches up to 999 tables ordered by sort. A
 * POST returns one integer status per table, and the caller builds its request body.
 */
package cn.com.garmerio.psr_bar.network.api

import cn.com.garmerio.psr_bar.data.Table
import cn.com.garmerio.psr_bar.network.data.ListResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface TableApi {

    // Fetch all tables sorted by their sort order
    @GET("merchant-table/list?lastID=0&limit=999&sort=sort")
    suspend fun getTables(): ListResult<Table>

    // POST list of table IDs, returns status for each
    @POST("merchant-table/status/ids")
    suspend fun getTableStatus(@Body body: okhttp3.RequestBody): ListResult<Int>
}
