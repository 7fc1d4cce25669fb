/*
 * Wraps the area endpoints of AreaApi in cold flows that each emit one Result: a success with the
 * payload when the reply code is 0, and otherwise a failure. A failure's message is the reply's
 * msg, and its cause carries the code as text. Both methods share one service instance, and every
 * collect repeats the network call.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.data.StaffAreaReply
import cn.com.garmerio.psr_bar.network.RetrofitManager
import cn.com.garmerio.psr_bar.network.api.AreaApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * 区域仓库
 */
object AreaRepo {
    private val mService = RetrofitManager.getService(AreaApi::class.java)

    /**
     * 获取区域列表
     */
    fun getAreas(): Flow<Result<List<SimpleData>>> = flow {
        (mService.getAreas()).let { result ->
            if (result.code == 0) {
                emit(Result.success(result.data!!))
            } else {
                // Callers read the server code from the cause's message; for example, code 5 gives
                // a cause whose message is "5".
                emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
            }
        }
    }

    /**
     * 获取服务员关联区域列表
     */
    fun getStaffAreas(staffId: Long): Flow<Result<StaffAreaReply>> = flow {
        (mService.getStaffAreas(staffId)).let { result ->
            if (result.code == 0) {
                // 无数据时返回默认的空回复
                val reply = (result.data as StaffAreaReply?)
                    ?: StaffAreaReply()
                emit(Result.success(reply))
            } else {
                emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
            }
        }
    }
}
