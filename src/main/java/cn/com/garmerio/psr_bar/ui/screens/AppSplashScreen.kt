/*
 * Shows the splash screen and runs the startup flow. It asks the view model to set the jump
 * function, load settings and check the app version, then moves the user from the update dialog to
 * the download progress dialog, the install-permission guide and finally the install.
 * DownloadUtils listeners report when a download finishes or fails, and they are registered while
 * the screen is in composition. These listeners and the dialog callbacks either install the
 * downloaded file or call jumpFn with the destination held in the view model state. Which dialog
 * shows depends on the view model's flags and the local showInstallGuide flag. When an update is
 * forced, none of the exit paths in this function call jumpFn.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.data.AppVersion
import cn.com.garmerio.psr_bar.ui.components.InstallGuideDialog
import cn.com.garmerio.psr_bar.ui.components.UpdateDialog
import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.utils.DownloadUtils
import cn.com.garmerio.psr_bar.vm.SplashContract
import cn.com.garmerio.psr_bar.vm.SplashViewModel

import com.gprinter.utils.LogUtils

import es.dmoral.toasty.Toasty

import kotlinx.coroutines.delay

@Composable
fun AppSplashScreen(
    model: SplashViewModel = koinViewModel(),
    jumpFn: (MainDestination) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle
    // The state is read again on each recomposition, and the dialog callbacks below capture the
    // value from the composition that created them.
    val state = model.collectAsState(lifecycle.currentStateAsState().value).value
    // The download-failed listener is registered only once, so it reads this wrapper to get the
    // latest state; a plain capture would keep the forceUpdate and isSettingsLoaded values from
    // the first composition.
    val currentState by rememberUpdatedState(state)
    // This flag lives only in this composable, not in the view model; it turns true when install
    // permission is missing and false once permission is granted or the user cancels the guide.
    var showInstallGuide by remember { mutableStateOf(false) }
    // The activity result itself is ignored; on return, the permission is checked again and the
    // install resumes from DownloadUtils.lastDownloadedFile, which the complete listener stores
    // before opening the guide.
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // 检查是否真的获得了权限
            if (DownloadUtils.checkInstallPermission(context)) {
                // 用户确实开启了权限，继续安装
                LogUtils.d("AppSplashScreen", "已获得安装权限，继续安装")
                showInstallGuide = false
                // 安装应用
                DownloadUtils.lastDownloadedFile?.let { file ->
                    DownloadUtils.installApp(context, file)
                }
            } else {
                // 用户未开启权限，显示提示并继续显示引导对话框
                LogUtils.w("AppSplashScreen", "用户仍未开启安装权限")
                Toasty.warning(context, "尚未开启安装权限", Toasty.LENGTH_SHORT).show()
                // 显示重新引导对话框
                showInstallGuide = true
            }
        }

    // 注册下载完成广播监听器
    DisposableEffect(Unit) {
        LogUtils.d("AppSplashScreen", "Registering download receiver")
        // Keyed on Unit, so the receiver is registered once when the screen enters composition and
        // unregistered in onDispose when it leaves.
        DownloadUtils.registerDownloadReceiver(context)
        DownloadUtils.setDownloadCompleteListener { file ->
            LogUtils.d("AppSplashScreen", "Download complete: ${file.absolutePath}")
            // 关闭下载进度对话框
            model.hideDownloadDialog()
            // 检查安装权限
            if (DownloadUtils.checkInstallPermission(context)) {
                DownloadUtils.installApp(context, file)
            } else {
                // The file is kept here so the launcher callback can install it after the user
                // grants permission in settings.
                DownloadUtils.lastDownloadedFile = file
                Toasty.warning(context, "需要开启安装权限", Toasty.LENGTH_SHORT).show()
                showInstallGuide = true
            }
        }
        DownloadUtils.setDownloadFailedListener {
            LogUtils.e("AppSplashScreen", "Download failed")
            // 关闭下载进度对话框
            model.hideDownloadDialog()
            Toasty.error(context, "下载失败，请检查网络连接", Toasty.LENGTH_SHORT).show()

            // 如果不是强制更新，则继续正常流程
            if (!(currentState.appVersion?.forceUpdate ?: false) && currentState.isSettingsLoaded) {
                jumpFn(currentState.destination)
            }
        }
        onDispose {
            LogUtils.d("AppSplashScreen", "Unregistering download receiver")
            DownloadUtils.unregisterDownloadReceiver(context)
        }
    }

    // Keyed on Unit, so these three intents are sent in this order once per entry into
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        model.setIntent(SplashContract.Intent.SetJumpFn(jumpFn, 4000L))
        model.setIntent(SplashContract.Intent.LoadSettings)
        model.setIntent(SplashContract.Intent.CheckAppVersion(context))
    }
    // A black full-screen backdrop sits behind a white rounded panel, with the logo and app name
    // centred and the company name pinned to the bottom.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(OkColor.black)
            .systemBarsPadding(),
        contentAlignment = Alignment.Center,
    ) {
        // Curved Background
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(32.dp))
                .background(OkColor.white),
        )

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.drawable.big_logo),
                contentDescription = "",
                modifier = Modifier.size(140.dp),
            )

            Text(
                text = stringResource(R.string.app_name),
                modifier = Modifier.padding(top = 32.dp),
                color = OkColor.carrot,
                fontSize = 24.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.BottomCenter,
        ) {
            Text(
                text = stringResource(R.string.company_name),
                modifier = Modifier.padding(bottom = 32.dp),
                color = OkColor.grayNatural,
            )
        }
    }

    // Update Dialog
    if (state.isShowUpdateDialog && state.appVersion != null) {
        // The enclosing condition has already checked that appVersion is not null.
        val currentAppVersion: AppVersion = state.appVersion!!
        // On confirm, the file name comes from versionName, so "1.2.0" gives psr_bar_1.2.0.apk;
        // the update dialog is then swapped for the download dialog with progress reset to 0.
        UpdateDialog(
            updateInfo = currentAppVersion,
            onConfirm = { version: AppVersion ->
                // Start download after user confirms
                val fileName = "psr_bar_${version.versionName}.apk"
                LogUtils.d("DownloadDebug", "Download URL: ${version.downloadUrl}")
                LogUtils.d("DownloadDebug", "File Name: $fileName")
                DownloadUtils.startDownload(
                    context,
                    version.downloadUrl,
                    fileName,
                    "正在下载新版本...",
                )
                model.hideUpdateDialog()
                model.showDownloadDialog()
                model.updateDownloadProgress(0)
            },
            onDismiss = {
                // If not a forced update, continue normal flow after user dismisses update dialog
                if (!state.appVersion!!.forceUpdate && state.isSettingsLoaded) {
                    // Dismissing a non-forced update leaves the screen only once settings are
                    // loaded; otherwise the dialog just closes.
                    jumpFn(state.destination)
                }
                model.hideUpdateDialog()
            },
        )
    }

    if (state.isShowDownloadDialog) {
        // Start checking download progress periodically
        LaunchedEffect(true) {
            // The loop condition reads the state captured when the effect started, which is true.
            // Polling stops when the dialog leaves composition and the coroutine is cancelled at
            // delay.
            while (state.isShowDownloadDialog) {
                val progress = DownloadUtils.checkDownloadProgress(
                    context,
                    DownloadUtils.downloadId,
                )
                // The value is shown as a percentage and divided by 100 for the bar, so it is
                // expected to fall between 0 and 100.
                model.updateDownloadProgress(progress)
                delay(1000L) // Check every second
            }
        }
        // For a forced update the button is disabled and shows the in-progress label; handleCancel
        // repeats the check because onDismissRequest, fired by a back press or outside tap, calls
        // it too.
        val shouldShowCancel = state.appVersion?.forceUpdate != true
        val handleCancel = {
            // Only allow cancel if not forcing update
            if (state.appVersion?.forceUpdate != true) {
                // The download is cancelled by the id kept in DownloadUtils, so it must refer to
                // the download started in onConfirm.
                val downloadId = DownloadUtils.downloadId
                DownloadUtils.cancelDownload(context, downloadId)
                model.hideDownloadDialog()
                // If not a forced update and settings are loaded, continue with normal flow
                if (state.isSettingsLoaded) {
                    jumpFn(state.destination)
                }
            }
        }

        AlertDialog(
            onDismissRequest = handleCancel,
            confirmButton = {
                Button(
                    onClick = handleCancel,
                    enabled = shouldShowCancel,
                ) {
                    Text(if (shouldShowCancel) "取消" else "下载中...")
                }
            },
            dismissButton = {},
            title = {
                Text("下载更新")
            },
            text = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // With a progress of 45, the text reads 45% and the bar is filled to 0.45.
                    Text("当前进度: ${state.downloadProgress}%")
                    LinearProgressIndicator(
                        progress = { state.downloadProgress / 100f },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 16.dp),
                    )
                }
            },
        )
    }

    if (showInstallGuide) {
        // A missing appVersion is treated as a non-forced update.
        val isForceUpdate = state.appVersion?.forceUpdate ?: false
        InstallGuideDialog(
            isForceUpdate = isForceUpdate,
            onGoSettings = {
                val intent = DownloadUtils.installPermissionIntent(context)
                if (intent != null) {
                    // Going through the launcher means the callback above runs on return; the
                    // fallback has no result callback, so the guide stays open until the user acts
                    // again.
                    launcher.launch(intent)
                } else {
                    // 如果获取设置意图失败，使用备用方案
                    DownloadUtils.requestInstallPermission(context)
                }
            },
            onCancel = {
                showInstallGuide = false
                // If not a forced update and settings are loaded, continue with normal flow
                if (!(state.appVersion?.forceUpdate ?: false) && state.isSettingsLoaded) {
                    // Cancelling a forced update only closes the guide; a non-forced one also
                    // jumps to the destination once settings are loaded.
                    jumpFn(state.destination)
                }
            },
        )
    }
}
