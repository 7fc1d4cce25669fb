/*
 * Runs the merchant info request and the app version check as cold flows that each emit one
 * Result. Success carries the data when the server code is 0. Any other code gives a failure with
 * the server msg, and the code is kept as the cause's message.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.AppVersion
import cn.com.garmerio.psr_bar.data.Merchant
import cn.com.garmerio.psr_bar.data.VersionRequest
import cn.com.garmerio.psr_bar.network.RetrofitManager
import cn.com.garmerio.psr_bar.network.api.MerchantApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

object MerchantRepo {

  private val mService: MerchantApi = RetrofitManager.getService(MerchantApi::class.java)

  fun getMerchantInfo(): Flow<Result<Merchant.MerchantInfo>> = flow {
    val result = mService.getMerchantInfo()
    if (result.code == 0) {
      emit(Result.success(result.data!!))
    } else {
      val e = Exception(result.msg, Exception(result.code.toString()))
      emit(Result.failure(e))
    }
  }

  /**
   * The terminal type and installed version code go as a UTF-8 JSON body; the reply says whether
   * a newer version exists and where to download it.
   */
  fun checkAppVersion(request: VersionRequest): Flow<Result<AppVersion>> = flow {
    val s = Json.encodeToString(VersionRequest.serializer(), request)
    val body = s.toRequestBody("application/json;charset=utf-8".toMediaType())
    val result = mService.checkAppVersion(body)
    if (result.code == 0) {
      emit(Result.success(result.data!!))
    } else {
      val e = Exception(result.msg, Exception(result.code.toString()))
      emit(Result.failure(e))
    }
  }
}
