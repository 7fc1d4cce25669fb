/*
 * Retrofit endpoints for areas: one returns the areas assigned to a given staff id, and the other
 * returns the merchant's area list.
 */
package cn.com.garmerio.psr_bar.network.api

import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.data.StaffAreaReply
import cn.com.garmerio.psr_bar.network.data.ListResult
import cn.com.garmerio.psr_bar.network.data.ObjectResult
import retrofit2.http.GET
import retrofit2.http.Path

interface AreaApi {

    @GET("staff-area/{staffId}")
    suspend fun getStaffAreas(@Path("staffId") staffId: Long): ObjectResult<StaffAreaReply>

    /**
     * The query is fixed in the path, so every call starts from lastID 0 and gets at most 99 areas
     * ordered by sort.
     */
    @GET("merchant-area/list?lastID=0&limit=99&sort=sort")
    suspend fun getAreas(): ListResult<SimpleData>
}
