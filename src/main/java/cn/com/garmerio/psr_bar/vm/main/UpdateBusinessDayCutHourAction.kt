/*
 * Applies a new business-day cut hour to state optimistically, then sends it to the repository,
 * whose result the collector or catch handler confirms or rolls back.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.network.repo.SettingRepo

import kotlinx.coroutines.flow.catch

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun updateBusinessDayCutHourAction(
    syntax: Syntax<SettingsContract.State, SettingsContract.SideEffect>,
    hour: Int,
) {
    val current = syntax.state.merchantSetting ?: return
    // Skips while an update is running or when the hour is unchanged, e.g. stored 4 and requested
    // 4.
    if (syntax.state.isUpdatingCutHour || current.business_day_cut_hour == hour) {
        return
    }

    syntax.reduce {
        state.copy(
            merchantSetting = current.copy(business_day_cut_hour = hour),
            isUpdatingCutHour = true,
        )
    }

    SettingRepo.updateBusinessDayCutHour(hour)
        .catch { syntax.updateBusinessDayCutHourFailure(current) }
        .collect(UpdateBusinessDayCutHourCollector(syntax, current))
}
