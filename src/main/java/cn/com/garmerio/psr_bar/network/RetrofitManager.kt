/*
 * Builds one shared Retrofit instance and hands out API implementations from it through
 * getService. Every call runs through full-body logging and then TokenInterceptor, which adds the
 * stored staff credentials. A session-ending response, HTTP 401 or a JSON body with code 10004,
 * clears the login flag and relaunches the app.
 */
package cn.com.garmerio.psr_bar.network

import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import com.blankj.utilcode.util.AppUtils
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object RetrofitManager {
    /**
     * Interceptors run in the order they are added, so the logger sees the request before
     * TokenInterceptor attaches the credential headers.
     */
    private var client: OkHttpClient = OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).addInterceptor(
        provideLoggingInterceptor()
    ).addInterceptor(TokenInterceptor()).build()

    /**
     * Retrofit requires the base URL to end in a slash, so relative paths such as
     * staff-area/{staffId} resolve under api/v1/. A setting (system property psr_bar.api_base_url)
     * points it at another server.
     */
    private var retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("psr_bar.api_base_url") ?: "https://api.service.example/api/v1/").client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType())).build()

    private fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            this.level = HttpLoggingInterceptor.Level.BODY
        }
    }

    fun <T : Any> getService(serviceClassName: Class<T>): T = retrofit.create(serviceClassName)

    private class TokenInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()

            // Without staff info the request goes out untouched, and its response also skips the
            // 401 and 10004 checks below.
            if (!LocalSettingUtils.hasStaffInfo()) {
                return chain.proceed(originalRequest)
            }

            // Rebuilding from the original method, body and URL keeps the request unchanged apart
            // from the three headers added next.
            val requestBuilder = originalRequest.newBuilder().method(originalRequest.method, originalRequest.body)
                .url(originalRequest.url)

            val staffInfo = LocalSettingUtils.getStaffInfo()

            requestBuilder.addHeader("Staff-Id", "${staffInfo.id}")
            requestBuilder.addHeader("Merchant-Id", "${staffInfo.merchant_id}")
            requestBuilder.addHeader("Authorization", "${staffInfo.token}")

            val response = chain.proceed(requestBuilder.build())

            // The response is still returned to the caller after the relaunch has been requested.
            if (response.code == 401) {
//                unauthorized: clear the login state and restart the app
                LocalSettingUtils.setLoginStatusSync(false)
                AppUtils.relaunchApp(true)

            }

            if (response.code == 200) {
//                a JSON body carrying code 10004 also ends the session
                val type = response.header("Content-Type") ?: ""

                if (type.contains("json")) {
                    // peekBody copies at most 512 bytes without consuming the stream, so the
                    // caller can still read the whole body; a code field placed beyond those bytes
                    // is not seen.
                    val responseJson = response.peekBody(512).string()
                    if (responseJson.contains("\"code\":10004")) {
                        LocalSettingUtils.setLoginStatusSync(false)
                        AppUtils.relaunchApp(true)
                    }
                }
            }
            return response
        }
    }
}
