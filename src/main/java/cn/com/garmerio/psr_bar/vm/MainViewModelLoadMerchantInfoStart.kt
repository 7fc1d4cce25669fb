/*
 * Orbit reducer that marks merchant info as loading, copying every other state field unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 开始加载商家信息
 */
internal suspend fun Syntax<MainContract.State, MainContract.SideEffect>.startLoadingMerchantInfo() =
    reduce {
        state.copy(isLoadingMerchantInfo = true)
    }
