/*
 * Runs staff login and staff listing as cold flows that each emit one Result. Success carries the
 * data when the server code is 0. Any other code gives a failure with the server msg, and the code
 * is kept as the cause's message.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.Staff
import cn.com.garmerio.psr_bar.network.RetrofitManager
import cn.com.garmerio.psr_bar.network.api.StaffApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object StaffRepo {

  private val mService: StaffApi = RetrofitManager.getService(StaffApi::class.java)

  fun login(phone: String, password: String): Flow<Result<Staff>> = flow {
    val map = HashMap<String, String>().apply {
      put("phone", phone)
      put("password", password)
    }
    // The phone and password go in a JSON object body, so the request is typed as UTF-8
    // application/json.
    val s = JSONObject(map.toMap()).toString()
    val body = s.toRequestBody("application/json;charset=utf-8".toMediaType())
    val result = mService.login(body)
    if (result.code == 0) {
      emit(Result.success(result.data!!))
    } else {
      val e = Exception(result.msg, Exception(result.code.toString()))
      emit(Result.failure(e))
    }
  }

  fun getStaffs(): Flow<Result<List<Staff>>> = flow {
    val result = mService.getStaffs()
    if (result.code == 0) {
      emit(Result.success(result.data!!))
    } else {
      val e = Exception(result.msg, Exception(result.code.toString()))
      emit(Result.failure(e))
    }
  }
}
