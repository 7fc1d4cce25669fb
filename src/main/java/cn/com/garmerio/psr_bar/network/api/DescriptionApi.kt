/*
 * Retrofit endpoints that load merchant food and order descriptions, each wrapped in ObjectResult.
 */
package cn.com.garmerio.psr_bar.network.api

import cn.com.garmerio.psr_bar.data.Description
import cn.com.garmerio.psr_bar.network.data.ObjectResult
import retrofit2.http.GET

interface DescriptionApi {
    /**
     * The query is fixed, so every call requests the same window: lastID 0, limit 100, sorted by
     * sort.
     */
    @GET("merchant-food-description/list?lastID=0&limit=100&sort=sort")
    suspend fun getFoodDescriptions(
    ): ObjectResult<Description.FoodDescriptionList>

    @GET("merchant-order-description/list?lastID=0&limit=100&sort=sort")
    suspend fun getOrderDescriptions(
    ): ObjectResult<Description.OrderDescriptionList>
}
