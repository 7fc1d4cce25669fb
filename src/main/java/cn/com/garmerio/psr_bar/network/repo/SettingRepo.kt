/*
 * Reads the merchant setting and the receipt setting, and saves the business-day cut hour and the
 * return-order kitchen-print switch, as cold flows that each emit one Result. A server code of 0
 * means success; the two saves then emit true, since the server's reply text carries nothing the
 * callers need. Any other code gives a failure with the server msg, and the code is kept as the
 * cause's message.
 */
package cn.com.garmerio.psr_bar.network.repo

import cn.com.garmerio.psr_bar.data.MerchantSetting
import cn.com.garmerio.psr_bar.data.ReceiptSetting
import cn.com.garmerio.psr_bar.network.RetrofitManager
import cn.com.garmerio.psr_bar.network.api.CutHourRequest
import cn.com.garmerio.psr_bar.network.api.KitchenPrintSwitchRequest
import cn.com.garmerio.psr_bar.network.api.SettingApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object SettingRepo {

  private val mService: SettingApi = RetrofitManager.getService(SettingApi::class.java)

  fun getMerchantSetting(): Flow<Result<MerchantSetting>> = flow {
    val result = mService.getMerchantSetting()
    if (result.code == 0) {
      emit(Result.success(result.data!!))
    } else {
      emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
    }
  }

  fun getReceiptSetting(): Flow<Result<ReceiptSetting>> = flow {
    val result = mService.getMerchantReceiptSetting()
    if (result.code == 0) {
      emit(Result.success(result.data!!))
    } else {
      emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
    }
  }

  /**
   * The hour goes as {"cut_hour":hour}; the server stores it as the hour a business day starts.
   */
  fun updateBusinessDayCutHour(hour: Int): Flow<Result<Boolean>> = flow {
    val result = mService.updateBusinessDayCutHour(CutHourRequest(cut_hour = hour))
    if (result.code == 0) {
      emit(Result.success(true))
    } else {
      emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
    }
  }

  fun updateReturnOrderKitchenPrint(enabled: Boolean): Flow<Result<Boolean>> = flow {
    val result = mService.updateReturnOrderKitchenPrint(KitchenPrintSwitchRequest(enabled = enabled))
    if (result.code == 0) {
      emit(Result.success(true))
    } else {
      emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
    }
  }
}
