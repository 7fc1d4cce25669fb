/*
 * Downloads an APK with the system DownloadManager, waits for the completion broadcast, finds the
 * saved file and hands it to the package installer through a FileProvider URI. All state lives in
 * one singleton: the current download ID, the completion and failure callbacks, and the last file
 * found. Callers register the receiver first, then set the listeners, then call startDownload.
 * registerDownloadReceiver calls unregisterDownloadReceiver, which clears both listeners and
 * resets the ID to -1. Listeners set before registering are therefore lost, and registering after
 * startDownload makes the receiver ignore that download's broadcast.
 */
package cn.com.garmerio.psr_bar.utils

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File

/**
 * A single shared instance, so two screens using it at once would overwrite each other's download
 * ID and callbacks.
 */
object DownloadUtils {
    /**
     * Set only by the receiver when a successful download's file is found, and cleared to null at
     * the start of each new download.
     */
    var lastDownloadedFile: File? = null // 保存最后下载的文件信息
    private const val TAG = "DownloadUtils"

    /**
     * Both callbacks are nulled on every unregister call, including the one at the start of
     * registerDownloadReceiver.
     */
    private var downloadCompleteListener: ((File) -> Unit)? = null
    private var downloadFailedListener: (() -> Unit)? = null
    /**
     * -1 means no download is being tracked. enqueue sets it, unregister resets it, and the
     * receiver compares each broadcast's ID against it.
     */
    var downloadId: Long = -1

    // 设置下载完成监听器
    fun setDownloadCompleteListener(listener: (File) -> Unit) {
        downloadCompleteListener = listener
    }

    // 设置下载失败监听器
    fun setDownloadFailedListener(listener: () -> Unit) {
        downloadFailedListener = listener
    }

    // 检查是否有安装权限
    fun checkInstallPermission(context: Context): Boolean {
        // From API 26 the "install unknown apps" grant is per app and can be queried. Older
        // versions have no such per-app check here, so true is returned.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.packageManager.canRequestPackageInstalls()
        } else {
            true // 低版本默认有权限
        }
    }

    // 获取安装权限设置Intent
    fun installPermissionIntent(context: Context): Intent? {
        // Returns null below API 26. The only caller in this file, requestInstallPermission, calls
        // it only on API 26 and above, so it gets a non-null intent.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                data = Uri.parse("package:${context.packageName}")
                // The new-task flag is needed because the context passed in may be an application
                // context rather than an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        } else {
            null
        }
    }

    // 请求安装权限
    fun requestInstallPermission(context: Context) {
        // Does nothing below API 26 or when the permission is already granted. It opens a settings
        // screen and does not wait for the user's choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!context.packageManager.canRequestPackageInstalls()) {
                val intent = installPermissionIntent(context)
                // 优先打开当前应用的“未知来源安装”设置页
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    Log.e(TAG, "打开未知来源设置页失败: ${e.message}，回退应用详情页", e)
                    try {
                        // Fallback for devices with no Activity for the unknown-sources screen:
                        // the app details page, where the user can still reach the permission.
                        val fallback = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            data = Uri.parse("package:${context.packageName}")
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        context.startActivity(fallback)
                    } catch (e2: Exception) {
                        Log.e(TAG, "打开应用详情页也失败: ${e2.message}", e2)
                    }
                }
            }
        }
    }

    /**
     * Handles every download-complete broadcast delivered while registered. It reports exactly one
     * outcome per matching ID: the completion listener with the file, or the failure listener.
     */
    private val downloadCompleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            Log.d(TAG, "========== 下载广播接收 ==========")
            Log.d(TAG, "Broadcast received - Download ID: $id, Current downloadId: $downloadId")
            Log.d(TAG, "Listener registered: ${downloadCompleteListener != null}")

            // Broadcasts for other downloads are ignored. So is any broadcast after unregister has
            // reset downloadId to -1, because no real download ID equals -1.
            if (id == downloadId) {
                Log.d(TAG, "ID匹配，处理下载完成事件")

                val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val query = DownloadManager.Query().setFilterById(id)
                val cursor = downloadManager.query(query)

                // An empty result, for example when the download was removed, is treated as a
                // failure.
                if (cursor.moveToFirst()) {
                    val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    val status = cursor.getInt(statusIndex)

                    Log.d(TAG, "下载状态: $status (${getStatusString(status)})")

                    // Any status other than successful, including failed, goes to the failure
                    // listener.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        // 方法1：从内容URI获取文件路径
                        val localUriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                        val localUri = cursor.getString(localUriIndex)
                        Log.d(TAG, "Local URI: $localUri")

                        var file: File? = null

                        // 尝试从URI解析文件路径
                        if (localUri != null) {
                            try {
                                val uri = Uri.parse(localUri)
                                Log.d(TAG, "Parsed URI scheme: ${uri.scheme}, path: ${uri.path}")

                                // A null path becomes File(""), which does not exist, so the code
                                // falls through to the next method.
                                file = File(uri.path ?: "")

                                // The local URI may not map to a real filesystem path, for example
                                // a content scheme. In that case the filename column is tried
                                // next, and only if that column exists and is non-null.
                                if (!file.exists()) {
                                    Log.w(TAG, "方式1失败，文件不存在: ${file.absolutePath}")

                                    // 方法2：尝试使用COLUMN_LOCAL_FILENAME
                                    val localFilenameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)
                                    if (localFilenameIndex >= 0) {
                                        val localFilename = cursor.getString(localFilenameIndex)
                                        if (localFilename != null) {
                                            file = File(localFilename)
                                            Log.d(TAG, "方式2：使用COLUMN_LOCAL_FILENAME: ${file.absolutePath}")
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                Log.e(TAG, "解析文件路径失败: ${e.message}", e)
                            }
                        }

                        // 方法3：搜索下载目录中的最新APK
                        if (file == null || !file.exists()) {
                            Log.w(TAG, "使用备用方案：从下载目录查找文件")
                            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            Log.d(TAG, "下载目录: ${downloadDir.absolutePath}")

                            try {
                                // listFiles returns null when the directory cannot be read, which
                                // the safe calls below treat as no match.
                                val apkFiles = downloadDir.listFiles { _, name ->
                                    name.startsWith("psr_bar_") && name.endsWith(".apk")
                                }

                                Log.d(TAG, "下载目录中的APK文件: ${apkFiles?.joinToString { it.name }}")

                                // 找最新的文件（根据最后修改时间）
                                val latestApk = apkFiles?.maxByOrNull { it.lastModified() }
                                if (latestApk != null) {
                                    file = latestApk
                                    Log.d(TAG, "使用最新的APK文件: ${file.absolutePath}")
                                }
                            } catch (e: Exception) {
                                Log.e(TAG, "列出APK文件失败: ${e.message}", e)
                            }
                        }

                        // Reached after all three methods. A file that still does not exist counts
                        // as a failure, even though the download itself succeeded.
                        if (file != null && file.exists()) {
                            Log.d(TAG, "✓ 文件找到: ${file.absolutePath}, size: ${file.length()} bytes")
                            // 保存最后下载的文件
                            lastDownloadedFile = file

                            downloadCompleteListener?.invoke(file)
                        } else {
                            Log.e(TAG, "✗ 文件未找到或不存在")
                            downloadFailedListener?.invoke()
                        }
                    } else {
                        Log.e(TAG, "下载失败，状态码: $status")
                        downloadFailedListener?.invoke()
                    }
                } else {
                    Log.e(TAG, "查询结果为空")
                    downloadFailedListener?.invoke()
                }
                cursor.close()
            } else {
                Log.d(TAG, "ID不匹配，忽略此广播")
            }
            Log.d(TAG, "========== 广播处理结束 ==========")
        }

        // Used only to make the logged status readable.
        private fun getStatusString(status: Int): String {
            return when (status) {
                DownloadManager.STATUS_PENDING -> "PENDING"
                DownloadManager.STATUS_RUNNING -> "RUNNING"
                DownloadManager.STATUS_PAUSED -> "PAUSED"
                DownloadManager.STATUS_SUCCESSFUL -> "SUCCESSFUL"
                DownloadManager.STATUS_FAILED -> "FAILED"
                else -> "UNKNOWN($status)"
            }
        }
    }

    // 注册下载完成广播接收器
    fun registerDownloadReceiver(context: Context) {
        // 先取消注册，避免重复注册
        unregisterDownloadReceiver(context)
        
        Log.d(TAG, "Registering download receiver")
        
        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        
        try {
            // 对于Android 13及以上版本使用带标志的注册方法
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // 使用RECEIVER_EXPORTED标志注册（下载完成广播由下载服务进程发送）
                context.registerReceiver(
                    downloadCompleteReceiver, 
                    intentFilter, 
                    Context.RECEIVER_EXPORTED
                )
            } else {
                context.registerReceiver(downloadCompleteReceiver, intentFilter)
            }
            Log.d(TAG, "Download receiver registered successfully")
        } catch (e: Exception) {
            // If registration fails, it is only logged, and no completion or failure callback will
            // ever fire for later downloads.
            Log.e(TAG, "Failed to register download receiver: ${e.message}", e)
        }
    }

    // 取消注册下载完成广播接收器
    fun unregisterDownloadReceiver(context: Context) {
        Log.d(TAG, "Unregistering download receiver")
        
        try {
            // Throws when the receiver is not registered, which is expected on the first register
            // call, so the exception is only logged.
            context.unregisterReceiver(downloadCompleteReceiver)
        } catch (e: Exception) {
            // 如果接收器未注册，忽略异常
            Log.e(TAG, "Error unregistering receiver: ${e.message}")
        } finally {
            // 清除监听器引用，防止内存泄漏
            downloadCompleteListener = null
            downloadFailedListener = null
            // 重置下载ID
            downloadId = -1
        }
    }

    // 开始下载
    fun startDownload(context: Context, url: String, fileName: String, description: String): Long {
        return try {
            Log.d(TAG, "========== 准备开始下载 ==========")
            Log.d(TAG, "URL: $url")
            Log.d(TAG, "文件名: $fileName")
            
            // 清除上次下载的文件信息
            lastDownloadedFile = null
            
            // 在开始新下载前，清理旧的APK文件
            cleanOldApkFiles(context)
            
            // 如果已经有下载记录，先删除
            if (downloadId != -1L) {
                try {
                    val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    downloadManager.remove(downloadId)
                    Log.d(TAG, "已删除旧的下载记录: $downloadId")
                } catch (e: Exception) {
                    Log.e(TAG, "删除旧下载记录失败: ${e.message}")
                }
            }
            
            // The file is written to public Downloads under fileName. That name must match
            // psr_bar_*.apk for the cleanup and the receiver's directory search to find it.
            val request = DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setDescription(description)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                .setAllowedOverMetered(true) // 设置是否使用流量下载
                .setAllowedOverRoaming(true) // 设置是否在漫游网络下下载


            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The ID is stored right after enqueue, before any completion broadcast can be matched
            // against it.
            downloadId = downloadManager.enqueue(request)
            
            Log.d(TAG, "✓ Download started with ID: $downloadId")
            Log.d(TAG, "========== 下载已开始 ==========")
            
            downloadId
        } catch (e: Exception) {
            Log.e(TAG, "Error starting download: ${e.message}", e)
            downloadFailedListener?.invoke()
            -1L
        }
    }
    
    // 清理旧的APK文件
    private fun cleanOldApkFiles(context: Context) {
        try {
            Log.d(TAG, "开始清理旧的APK文件...")
            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            Log.d(TAG, "下载目录: ${downloadDir.absolutePath}")
            
            val oldApkFiles = downloadDir.listFiles { _, name ->
                name.startsWith("psr_bar_") && name.endsWith(".apk")
            }
            
            if (oldApkFiles.isNullOrEmpty()) {
                Log.d(TAG, "没有找到旧的APK文件")
                return
            }
            
            Log.d(TAG, "找到 ${oldApkFiles.size} 个旧APK文件")
            oldApkFiles.forEach { file ->
                val deleted = file.delete()
                Log.d(TAG, "删除文件: ${file.name}, 成功: $deleted")
            }
        } catch (e: Exception) {
            Log.e(TAG, "清理旧文件失败: ${e.message}", e)
        }
    }

    // 取消下载
    fun cancelDownload(context: Context, downloadId: Long) {
        if (downloadId == -1L) {
            Log.e(TAG, "Invalid download ID")
            return
        }
        
        try {
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.remove(downloadId)
            Log.d(TAG, "Download canceled with ID: $downloadId")
        } catch (e: Exception) {
            Log.e(TAG, "Error canceling download: ${e.message}", e)
        }
    }

    // 检查下载进度
    fun checkDownloadProgress(context: Context, downloadId: Long): Int {
        if (downloadId == -1L) {
            return 0
        }
        
        try {
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val query = DownloadManager.Query().setFilterById(downloadId)
            val cursor = downloadManager.query(query)
            
            if (cursor.moveToFirst()) {
                val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val status = cursor.getInt(statusIndex)
                
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    cursor.close()
                    return 100
                } else if (status == DownloadManager.STATUS_FAILED) {
                    cursor.close()
                    downloadFailedListener?.invoke()
                    return -1
                }
                
                val totalSizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                val downloadedSizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                
                val totalSize = cursor.getLong(totalSizeIndex)
                val downloadedSize = cursor.getLong(downloadedSizeIndex)
                
                cursor.close()
                
                if (totalSize > 0) {
                    // Multiplies before dividing in Long so small fractions do not truncate to
                    // zero. For example, 3,000,000 of 12,000,000 bytes gives 300,000,000 /
                    // 12,000,000 = 25.
                    return (downloadedSize * 100 / totalSize).toInt()
                }
            } else {
                cursor.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error checking download progress: ${e.message}", e)
        }
        
        // Reached for an unknown or zero total size, a missing row, or an exception. Pending or
        // paused downloads with no known size therefore report 0.
        return 0
    }

    // 安装应用
    fun installApp(context: Context, file: File) {
        try {
            Log.d(TAG, "========== 开始安装应用 ==========")
            Log.d(TAG, "文件路径: ${file.absolutePath}")
            Log.d(TAG, "文件存在: ${file.exists()}")
            Log.d(TAG, "文件大小: ${file.length()} bytes")
            Log.d(TAG, "文件可读: ${file.canRead()}")
            
            if (!file.exists()) {
                Log.e(TAG, "✗ 安装失败: 文件不存在")
                return
            }
            
            Log.d(TAG, "Android版本: ${Build.VERSION.SDK_INT}")
            Log.d(TAG, "包名: ${context.packageName}")
            
            // 检查安装权限（针对Android 8.0及以上）
            val hasInstallPermission = checkInstallPermission(context)
            Log.d(TAG, "安装权限: $hasInstallPermission")
            
            if (!hasInstallPermission) {
                Log.w(TAG, "⚠️ 没有安装权限，请求权限")
                requestInstallPermission(context)
                return
            }
            
            Log.d(TAG, "开始创建安装Intent...")
            val intent = Intent(Intent.ACTION_VIEW)
            
            // 使用FileProvider获取URI（适用于Android 7.0及以上）
            Log.d(TAG, "使用FileProvider获取URI (Android 7.0+)")
            // Must equal the authority of the FileProvider declared by the app, and the file's
            // directory must be covered by its path configuration. Otherwise getUriForFile throws,
            // and the catch below only logs it.
            val authority = "${context.packageName}.fileprovider"
            Log.d(TAG, "FileProvider authority: $authority")
            
            val uri = FileProvider.getUriForFile(
                context,
                authority,
                file
            )
            Log.d(TAG, "✓ FileProvider URI: $uri")
            
            Log.d(TAG, "设置Intent数据和类型...")
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Grants the installer temporary read access to the content URI. Without it, the
            // installer cannot open the APK.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            Log.d(TAG, "✓ 添加URI读取权限标志")
            
            // 检查是否有Activity可以处理这个Intent
            if (intent.resolveActivity(context.packageManager) != null) {
                Log.d(TAG, "准备启动安装Intent...")
                Log.d(TAG, "Intent action: ${intent.action}")
                Log.d(TAG, "Intent data: ${intent.data}")
                Log.d(TAG, "Intent type: ${intent.type}")
                Log.d(TAG, "Intent flags: ${intent.flags}")
                
                context.startActivity(intent)
                Log.d(TAG, "✓✓✓ 安装Intent已成功发送 ✓✓✓")
                Log.d(TAG, "========== 安装流程结束 ==========")
            } else {
                Log.e(TAG, "✗ 没有找到可以处理安装的Activity")
            }
        } catch (e: Exception) {
            Log.e(TAG, "✗✗✗ installApp 发生异常: ${e.javaClass.simpleName}: ${e.message}", e)
            e.printStackTrace()
        }
    }
}
