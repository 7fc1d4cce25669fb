/*
 * Handles the merchant-info result from the load flow. On success it caches the info, starts table
 * sync for the staff's merchant and clears the loading flag. A failure is posted as an error side
 * effect instead.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Merchant
import cn.com.garmerio.psr_bar.mqtt.MqttTableSync
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 加载商户信息结果Flow收集器
 */
class MerchantInfoCollector(
    private val syntax: Syntax<MainContract.State, MainContract.SideEffect>
): FlowCollector<Result<Merchant.MerchantInfo>> {
    override suspend fun emit(value: Result<Merchant.MerchantInfo>) {
        if (value.isSuccess) {
            val info = value.getOrThrow()
            LocalSettingUtils.setMerchantInfo(info)
            // 启动自动同步
            val manchantId = LocalSettingUtils.getStaffInfo().merchant_id
            // Sync starts only when the stored staff record carries a merchant id. Without one,
            // the info is still cached.
            if (manchantId != null) {
                MqttTableSync.start(manchantId)
            }
            syntax.reduce {
                state.copy(isLoading = false)
            }
        }
        // A Result is either a success or a failure, so this runs only when the branch above did
        // not.
        value.exceptionOrNull()?.also {
            syntax.postSideEffect(MainContract.SideEffect.ShowError(it))
        }
    }
}
