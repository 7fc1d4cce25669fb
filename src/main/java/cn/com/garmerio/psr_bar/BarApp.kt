/*
 * Sets up process-wide services at startup: time-zone data, a global log tag, the UI language,
 * then Koin dependency injection. It is also Coil's singleton image-loader factory, so every image
 * request shares one loader with memory and disk caching.
 */
package cn.com.garmerio.psr_bar

import android.app.Application
import android.content.Context
import android.util.Log
import cn.com.garmerio.psr_bar.di.appModule
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.disk.DiskCache
import coil3.memory.MemoryCache
import coil3.request.CachePolicy
import coil3.request.crossfade
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.LogUtils
import com.jakewharton.threetenabp.AndroidThreeTen
import java.util.Locale
import okio.Path.Companion.toPath
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

class BarApp : Application(), SingletonImageLoader.Factory {

    override fun onCreate() {
        super.onCreate()

        AndroidThreeTen.init(this) // time

        LogUtils.getConfig().setGlobalTag("PSR") // log

        // language
        initLanguage()

        Log.d("APP", "### on app created ###")

        // Koin starts after the language is applied. This Application is the Android context for
        // the definitions in appModule.
        startKoin {
            androidContext(this@BarApp)
            androidLogger()
            modules(appModule)
        }
    }

    /**
     *
     * 0.6 of disk
     * 0.4 of ram
     *
     */
    override fun newImageLoader(context: Context): ImageLoader =
        ImageLoader.Builder(context)
            .crossfade(true)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .memoryCache {
                // The memory cache may take up to 40% of the memory Coil computes as available to
                // the app.
                MemoryCache.Builder()
                    .maxSizePercent(context, 0.4)
                    .build()
            }
            .diskCache {
                // Cached images go in an img_cache folder inside the app's cache directory, which
                // the system may clear, capped at 60% of the space Coil measures there.
                DiskCache.Builder()
                    .directory(
                        context.cacheDir
                            .resolve("img_cache")
                            .absolutePath.toPath()
                    )
                    .maxSizePercent(0.6)
                    .build()
            }
            .build()

    /**
     * On first run the saved tag is set to zh-CN and the first-run flag is set. Later starts apply
     * whatever tag is stored.
     */
    private fun initLanguage() {
        LanguageUtils.applyLanguage(
            Locale.forLanguageTag(
                if (LocalSettingUtils.getIsFirstRun()) {
                    LocalSettingUtils.currentLanguageTag = "zh-CN"
                    LocalSettingUtils.setIsFirstRun()
                    "zh-CN"
                } else {
                    LocalSettingUtils.currentLanguageTag
                }
            )
        )
    }

}
