/*
 * Offers the business-day cut hours 0 to 23 in a dropdown, 0 shown as the natural day and the
 * others as HH:00, with the hint beside it. Choosing an hour other than the current one writes it
 * into the caller's pending holder, which opens the confirmation dialog; nothing reaches the view
 * model from here. No choice is taken while an update is running.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.vm.main.SettingsContract

internal class BusinessDayCutHourSettingRow(
    private val cutHour: Int,
    private val state: SettingsContract.State,
    private val pendingCutHour: MutableState<Int>,
) {
    @Composable
    fun RowScope.Content() {
        val naturalDay = stringResource(R.string.business_day_natural)
        // The option at index h stands for hour h.
        val options = (0..23).map { hour -> if (hour == 0) naturalDay else "%02d:00".format(hour) }
        SettingDropdown(
            selected = options.getOrElse(cutHour) { cutHour.toString() },
            options = options,
            onSelected = {
                val hour = options.indexOf(it)
                if (hour >= 0 && hour != cutHour && !state.isUpdatingCutHour) {
                    pendingCutHour.value = hour
                }
            },
        )
        Spacer(Modifier.width(12.dp))
        Text(
            text = stringResource(R.string.business_day_cut_hour_hint),
            color = OkColor.grayNatural,
            fontSize = 13.sp,
        )
    }
}
