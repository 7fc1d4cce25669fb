/*
 * Describes the splash screen: the start destination, the three steps that gate the jump
 * (timer, settings, version check), and the update and download dialogs.
 */
package cn.com.garmerio.psr_bar.vm

import android.content.Context
import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.data.AppVersion
import cn.com.garmerio.psr_bar.ui.nav.MainDestination

sealed class SplashContract {
    /**
     * isRemainTimedOut and destination are var, so they can be changed on an existing State
     * without copy; the other fields change only through copy.
     */
    data class State(
        val isLoading: Boolean,
        val showError: Boolean,
        val isSettingsLoaded: Boolean,
        var isRemainTimedOut: Boolean,
        var destination: MainDestination,
        val needUpdate: Boolean,
        val isShowUpdateDialog: Boolean,
        val isShowDownloadDialog: Boolean,
        val downloadProgress: Int,
        val appVersion: AppVersion?,
    ) : BaseContract.UiState {
        companion object {
            /**
             * Arguments are positional in declaration order, so the initial state has every flag
             * false, the destination Login, download progress 0 and no app version.
             */
            fun initial() = State(
                false, false, false, false, MainDestination.Login,
                false, false, false, 0, null
            )
        }
    }

    sealed class Intent : BaseContract.Intent {
        /**
         * Carries the callback that receives the chosen destination, along with a delay in
         * milliseconds.
         */
        data class SetJumpFn(val jumpFn: (MainDestination) -> Unit, val delayMs: Long) : Intent()
        data object LoadSettings : Intent()
        data class CheckAppVersion(val context: Context) : Intent()
    }

    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowError(val error: Throwable) : SideEffect()
        /**
         * Carries a non-null AppVersion, unlike the nullable appVersion in State.
         */
        data class ShowUpdateDialog(val version: AppVersion) : SideEffect()
    }
}
