/*
 * Fetches categories with their foods through FoodApi and emits them once per collection as a
 * Result. Code 0 gives a success; any other code gives a failure whose message is msg and whose
 * cause message is the numeric code.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.FoodCategory
import cn.com.garmerio.psr_bar.network.RetrofitManager
import cn.com.garmerio.psr_bar.network.api.FoodApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * 菜品仓库
 */
object FoodRepo {
    private val mService = RetrofitManager.getService(FoodApi::class.java)


    /**
     * 获取 分类(带菜品)列表
     */
    fun getCategoriesWithFoods(): Flow<Result<List<FoodCategory>>> = flow {
        (mService.getCategoriesWithFoods()).let { result ->
            if (result.code == 0) {
                emit(Result.success(result.data!!))
            } else {
                val e = Exception(result.msg, Exception(result.code.toString()))
                emit(Result.failure(e))
            }
        }
    }
}
