/*
 * Runs the splash screen: it picks the start destination from the stored login status and
 * navigates only when three independent steps allow it. SetJumpFn starts a timer, LoadSettings
 * marks settings as loaded after two seconds, and CheckAppVersion asks the server for the latest
 * version. Whichever of these finishes last performs the jump. isRemainTimedOut records that the
 * timer ran out while another step was still pending. The public show/hide and progress helpers
 * only flip dialog flags for the UI.
 */
package cn.com.garmerio.psr_bar.vm

import android.content.Context
import android.os.Build
import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.constants.TerminalType
import cn.com.garmerio.psr_bar.data.VersionRequest
import cn.com.garmerio.psr_bar.network.repo.MerchantRepo
import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class SplashViewModel :
    BaseViewModel<SplashContract.State, SplashContract.Intent, SplashContract.SideEffect>() {

    override fun initialState(): SplashContract.State = SplashContract.State.initial()
    /**
     * Set only by SetJumpFn; the version-check paths test isInitialized before calling it.
     */
    private lateinit var jumpFn: (MainDestination) -> Unit
    /**
     * Set once CheckAppVersion has an answer (current version, update or failure).
     */
    @Volatile
    private var isVersionChecked = false
    /**
     * Each intent maps to a handler that returns the coroutine Job it launches.
     */
    override fun handleIntents(intent: SplashContract.Intent): Job = when (intent) {
        is SplashContract.Intent.SetJumpFn -> setJumpFn(intent.jumpFn, intent.delayMs)
        is SplashContract.Intent.LoadSettings -> loadSettings()
        is SplashContract.Intent.CheckAppVersion -> checkAppVersion(intent.context)
    }

    fun showUpdateDialog() = intent {
        reduce { state.copy(isShowUpdateDialog = true) }
    }

    fun hideUpdateDialog() = intent {
        reduce { state.copy(isShowUpdateDialog = false) }
    }

    fun showDownloadDialog() = intent {
        reduce { state.copy(isShowDownloadDialog = true) }
    }

    fun hideDownloadDialog() = intent {
        reduce { state.copy(isShowDownloadDialog = false) }
    }

    fun updateDownloadProgress(progress: Int) = intent {
        reduce { state.copy(downloadProgress = progress) }
    }

    /**
     * After delayMs (3000 by default), this jumps only if settings are loaded, the version check has
     * answered, no update is needed and no update dialog is showing. Otherwise it sets
     * isRemainTimedOut so that a later step can
     * do the jump. With the defaults, LoadSettings finishes at 2000 ms and is normally done before
     * the 3000 ms timer.
     */
    private fun setJumpFn(jFn: (MainDestination) -> Unit, delayMs: Long = 3000L) = intent {
        jumpFn = jFn
        val dest = if (LocalSettingUtils.getLoginStatus()) MainDestination.Main
        else MainDestination.Login
        // The destination is stored before the delay so that LoadSettings and CheckAppVersion can
        // read it when they trigger the jump.
        state.destination = dest
        withContext(Dispatchers.IO) {
            delay(delayMs)
            withContext(Dispatchers.Main) {
                if (state.isSettingsLoaded && isVersionChecked && !state.needUpdate && !state.isShowUpdateDialog) {
                    jumpFn(state.destination)
                } else {
                    state.isRemainTimedOut = true
                }
            }
        }
    }

    /**
     * Fixed 2000 ms wait; when it ends, the timer has already expired and the version check has
     * answered with no update pending, this performs the deferred jump.
     */
    private fun loadSettings() = intent {
        withContext(Dispatchers.IO) {
            delay(2000)
            withContext(Dispatchers.Main) {
                reduce { state.copy(isSettingsLoaded = true) }
                if (state.isRemainTimedOut && isVersionChecked && !state.needUpdate && !state.isShowUpdateDialog) {
                    jumpFn(state.destination)
                }
            }
        }
    }

    private fun checkAppVersion(context: Context) = intent {
        try {
            reduce { state.copy(isLoading = true) }
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // On API 28 and above, longVersionCode.toInt() keeps the low 32 bits, which hold
            // versionCode.
            val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                packageInfo.versionCode
            }
            MerchantRepo.checkAppVersion(
                VersionRequest(terminalType = TerminalType.Bar.value, versionCode = currentVersionCode)
            ).collect { res ->
                res.onSuccess { version ->
                    val b = version.forceUpdate
                    reduce { state.copy(appVersion = version) }
                    // An equal or lower server version means no update; for example, server 12
                    // against installed 12 continues startup.
                    if (version.versionCode <= currentVersionCode) {
                        isVersionChecked = true
                        if (!::jumpFn.isInitialized) {
                            reduce { state.copy(isRemainTimedOut = true) }
                        } else if (state.isRemainTimedOut && state.isSettingsLoaded) {
                            jumpFn(state.destination)
                        }
                    } else {
                        // Setting needUpdate and isShowUpdateDialog blocks both the timer jump and
                        // the settings jump.
                        reduce { state.copy(needUpdate = true, isShowUpdateDialog = true) }
                        postSideEffect(SplashContract.SideEffect.ShowUpdateDialog(version))
                    }
                }.onFailure { e ->
                    postSideEffect(SplashContract.SideEffect.ShowError(e))
                    // A failed check does not block startup; it takes the same path as an
                    // up-to-date version.
                    isVersionChecked = true
                    if (!::jumpFn.isInitialized) {
                        reduce { state.copy(isRemainTimedOut = true) }
                    } else if (state.isRemainTimedOut && state.isSettingsLoaded) {
                        jumpFn(state.destination)
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions outside the result flow, such as the package lookup, are handled like a
            // failed result and also set showError.
            reduce { state.copy(showError = true) }
            postSideEffect(SplashContract.SideEffect.ShowError(e))
            isVersionChecked = true
            if (!::jumpFn.isInitialized) {
                reduce { state.copy(isRemainTimedOut = true) }
            } else if (state.isRemainTimedOut && state.isSettingsLoaded) {
                jumpFn(state.destination)
            }
        } finally {
            // Runs on every path, so isLoading never stays true.
            reduce { state.copy(isLoading = false) }
        }
    }
}
