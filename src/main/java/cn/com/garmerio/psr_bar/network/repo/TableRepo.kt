/*
 * Wraps the table endpoints in cold flows: each collection makes one service call and emits
 * exactly one Result, a success with the reply data when the reply code is 0, otherwise a failure
 * carrying the reply message and code.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.Table
import cn.com.garmerio.psr_bar.network.RetrofitManager
import cn.com.garmerio.psr_bar.network.api.TableApi
import kotlin.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object TableRepo {
    private val mService = RetrofitManager.getService(TableApi::class.java)

    fun getTables(): Flow<Result<List<Table>>> = flow {
        val reply = mService.getTables()
        if (reply.code == 0) {
            emit(Result.success(reply.data!!))
        } else {
            // The code travels as the cause's message, so reply code 3 gives a cause whose message
            // is "3".
            emit(Result.failure(Exception(reply.msg, Exception(reply.code.toString()))))
        }
    }

    fun getTableStatus(ids: List<Int>): Flow<Result<List<Int>>> = flow {
        val idList = mapOf<String, Any>("ids" to ids)
        // With ids [1, 2] the body becomes {"ids":[1,2]}.
        val jstr = (JSONObject(idList)).toString()
        val body = jstr.toRequestBody("application/json;charset=utf-8".toMediaType())

        val reply = mService.getTableStatus(body)
        if (reply.code == 0) {
            emit(Result.success(reply.data!!))
        } else {
            emit(Result.failure(Exception(reply.msg, Exception(reply.code.toString()))))
        }
    }
}
