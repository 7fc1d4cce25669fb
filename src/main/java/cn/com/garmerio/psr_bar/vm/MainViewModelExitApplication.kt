/*
 * Logs the user out: it hides the exit dialog, stops MQTT table sync, and then clears navigation,
 * opens login and stores the logged-out status.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.mqtt.MqttTableSync
import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 退出应用
 */
internal suspend fun Syntax<MainContract.State, MainContract.SideEffect>.exitApplication() {
    reduce {
        state.copy(isExitDialogShow = false)
    }
    MqttTableSync.stop()
    // Navigation and the setting update run on the Main dispatcher, and the back stack is cleared
    // before login is pushed.
    withContext(Dispatchers.Main) {
        MainNav.backToStartInclusive()
        MainNav.navigate(MainDestination.Login.route)
        LocalSettingUtils.setLoginStatus(false)
    }
}
