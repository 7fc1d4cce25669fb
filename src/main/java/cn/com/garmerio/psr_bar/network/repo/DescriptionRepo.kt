/*
 * Loads the food-level and order-level description lists through DescriptionApi, each as a cold
 * flow that sends its request when collected and emits one Result. On code 0 the reply data is
 * cast to the matching wrapper, and only its inner list is passed on. Any other code becomes a
 * failure with msg as its message and the code as its cause's message.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.Description
import cn.com.garmerio.psr_bar.network.RetrofitManager
import cn.com.garmerio.psr_bar.network.api.DescriptionApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * 菜品口味仓库
 */
object DescriptionRepo {
    private val mServices = RetrofitManager.getService(DescriptionApi::class.java)

    /**
     * 获取 菜品口味
     */
    fun getFoodDescriptions(): Flow<Result<List<Description>>> = flow {
        (mServices.getFoodDescriptions()).let { result ->
            if (result.code == 0) {
                emit(Result.success((result.data!! as Description.FoodDescriptionList).merchant_food_descriptions))
            } else {
                val e = Exception(result.msg, Exception((result.code.toString())))
                emit(Result.failure(e))
            }
        }
    }

    /**
     * 获取 整体口味列表
     */
    fun getOrderDescriptions(): Flow<Result<List<Description>>> = flow {
        (mServices.getOrderDescriptions()).let { result ->
            if (result.code == 0) {
                // The cast has to match the endpoint, because the order list is held in
                // merchant_order_descriptions and not in the food field.
                emit(Result.success((result.data!! as Description.OrderDescriptionList).merchant_order_descriptions))
            } else {
                val e = Exception(result.msg, Exception((result.code.toString())))
                emit(Result.failure(e))
            }
        }
    }
}
