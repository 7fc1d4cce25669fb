/*
 * Loads the receipt setting from SettingRepo into ReceiptSettingCollector; exceptions thrown
 * upstream of collect become ShowError side effects, while failed Results reach the collector.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.network.repo.SettingRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend inline fun Syntax<MainContract.State, MainContract.SideEffect>.loadReceiptSetting() =
    SettingRepo
        .getReceiptSetting()
        .onStart { }
        .catch { e -> postSideEffect(MainContract.SideEffect.ShowError(e)) }
        .collect(ReceiptSettingCollector(this))
