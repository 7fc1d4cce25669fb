/*
 * Applies a fetched merchant setting. It caches the setting in local settings, copies its
 * fast-food flag into the view model and rebuilds the side-bar menu. Failures become error side
 * effects.
 */
package cn.com.garmerio.psr_bar.vm

import android.content.Context
import cn.com.garmerio.psr_bar.data.MerchantSetting
import cn.com.garmerio.psr_bar.ui.nav.MainMenuDestination
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 获取商户设置结果Flow收集器
 */
class MerchantSettingCollector(
    private val model: MainViewModel,
    private val syntax: Syntax<MainContract.State, MainContract.SideEffect>,
    private val context: Context
): FlowCollector<Result<MerchantSetting>> {
    override suspend fun emit(value: Result<MerchantSetting>) {
        if (value.isSuccess) {
            val merchantSetting = value.getOrThrow()
            LocalSettingUtils.merchantSetting = merchantSetting
            model.isInFastFoodMode = merchantSetting.is_fast_food
            // Only fast-food mode forces the main menu destination. Otherwise the current
            // destination stays as it is.
            if (model.isInFastFoodMode) {
                syntax.reduce {
                    state.copy(curDestination = MainMenuDestination.FastFood )
                }
            }
            // 重新加载menu
            model.loadSideBarDestinations(context)
        }
        // A Result is either a success or a failure, so this runs only when the success branch did
        // not.
        value.exceptionOrNull()?.also {
            syntax.postSideEffect(MainContract.SideEffect.ShowError(it))
        }
    }
}
