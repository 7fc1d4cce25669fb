/*
 * Retrofit endpoint fetching every food category with its foods, returned as one ListResult.
 */
package cn.com.garmerio.psr_bar.network.api

import cn.com.garmerio.psr_bar.data.FoodCategory
import cn.com.garmerio.psr_bar.network.data.ListResult
import retrofit2.http.GET

interface FoodApi {
    @GET("merchant-food-category/list-with-foods")
    suspend fun getCategoriesWithFoods(): ListResult<FoodCategory>
}
