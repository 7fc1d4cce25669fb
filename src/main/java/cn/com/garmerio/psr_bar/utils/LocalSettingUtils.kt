/*
 * Wraps SharedPreferences through SPStaticUtils so settings, merchant and staff data, and login
 * and language state survive restarts. Object values are stored as JSON strings with
 * kotlinx.serialization and decoded again on every read, so each read returns a fresh instance and
 * changing it stores nothing until the setter is called. init must run first: it keeps the
 * application context and writes a default printer setting.
 */
package cn.com.garmerio.psr_bar.utils

import android.content.Context
import android.content.res.AssetManager

import cn.com.garmerio.psr_bar.data.LocalPrinterSetting
import cn.com.garmerio.psr_bar.data.Merchant
import cn.com.garmerio.psr_bar.data.MerchantSetting
import cn.com.garmerio.psr_bar.data.ReceiptSetting
import cn.com.garmerio.psr_bar.data.Staff

import com.blankj.utilcode.util.SPStaticUtils

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object LocalSettingUtils {
    private const val KEY_CURRENT_LANGUAGE_TAG = "current_language_tag"
    private const val KEY_IS_FIRST_RUN = "is_first_run"
    private const val KEY_LOCAL_PRINTER_SETTING = "local_printer_setting"
    private const val KEY_LOGIN_STATUS = "login_status"
    private const val KEY_MERCHANT_ID = "merchant_id"
    private const val KEY_MERCHANT_INFO = "merchant_info"
    private const val KEY_MERCHANT_SETTING = "merchant_setting"
    private const val KEY_RECEIPT_SETTING = "receipt_setting"
    private const val KEY_STAFF_INFO = "staff_info"

    private var context: Context? = null

    /**
     * The printer setting is written only when its key is absent, so stored user settings are
     * never overwritten, and getLocalPrinterSetting always has JSON to decode.
     */
    fun init(context: Context) {
        this.context = context.applicationContext
        if (!SPStaticUtils.contains(KEY_LOCAL_PRINTER_SETTING)) {
            setLocalPrinterSetting(LocalPrinterSetting())
        }
    }

    /**
     * Throws IllegalStateException with the given message if init has not been called.
     */
    val appContext: Context
        get() = checkNotNull(context) {
            "LocalSettingUtils 未初始化，请先调用 init(context)"
        }

    val assetManager: AssetManager
        get() = appContext.assets

    /**
     * The stored value is the MerchantInfo wrapper, and this getter unwraps its merchant. Unlike
     * getStaffInfo, there is no fallback for a missing value, so setMerchantInfo must have run before
     * any read.
     */
    fun getMerchantInfo(): Merchant {
        val json = SPStaticUtils.getString(KEY_MERCHANT_INFO)
        return Json.decodeFromString<Merchant.MerchantInfo>(json).merchant
    }

    fun setMerchantInfo(merchant: Merchant.MerchantInfo) {
        SPStaticUtils.put(KEY_MERCHANT_INFO, Json.encodeToString(merchant))
    }

    fun getLoginStatus(): Boolean = SPStaticUtils.getBoolean(KEY_LOGIN_STATUS, false)

    fun setLoginStatus(status: Boolean) = SPStaticUtils.put(KEY_LOGIN_STATUS, status)

    /**
     * The extra true makes SPStaticUtils commit synchronously, while setLoginStatus
     * applies in the background. Use this version when the value must be on disk before the next
     * step.
     */
    fun setLoginStatusSync(status: Boolean) {
        SPStaticUtils.put(KEY_LOGIN_STATUS, status, true)
    }

    /**
     * The key check runs first so a missing entry returns false without decoding. A stored Staff
     * whose id is null also counts as no staff.
     */
    fun hasStaffInfo(): Boolean {
        if (!SPStaticUtils.contains(KEY_STAFF_INFO)) {
            return false
        }
        return getStaffInfo().id != null
    }


    fun getStaffInfo(): Staff {
        val json = SPStaticUtils.getString(KEY_STAFF_INFO)
        // A missing key reads as an empty string, and it maps to a default Staff instead of
        // being decoded.
        if (json.isEmpty()) {
            return Staff()
        }
        return Json.decodeFromString(json)
    }

    fun setStaffInfo(value: Staff) = SPStaticUtils.put(KEY_STAFF_INFO, Json.encodeToString(value))

    /**
     * Defaults to "zh" until a language is saved.
     */
    var currentLanguageTag: String
        get() = SPStaticUtils.getString(KEY_CURRENT_LANGUAGE_TAG, "zh")
        set(value) = SPStaticUtils.put(KEY_CURRENT_LANGUAGE_TAG, value)

    /**
     * This property, getReceiptSetting and getLocalPrinterSetting decode without an empty-value
     * fallback, so each must have been written before it is read; init guarantees this only for
     * the local printer setting.
     */
    var merchantSetting: MerchantSetting
        get() {
            val json = SPStaticUtils.getString(KEY_MERCHANT_SETTING)
            return Json.decodeFromString(json)
        }
        set(value) = SPStaticUtils.put(KEY_MERCHANT_SETTING, Json.encodeToString(value))

    fun getReceiptSetting(): ReceiptSetting {
        val json = SPStaticUtils.getString(KEY_RECEIPT_SETTING)
        return Json.decodeFromString(json)
    }

    fun setReceiptSetting(value: ReceiptSetting) =
        SPStaticUtils.put(KEY_RECEIPT_SETTING, Json.encodeToString(value))

    fun getLocalPrinterSetting(): LocalPrinterSetting {
        val json = SPStaticUtils.getString(KEY_LOCAL_PRINTER_SETTING)
        return Json.decodeFromString(json)
    }

    fun setLocalPrinterSetting(value: LocalPrinterSetting) =
        SPStaticUtils.put(KEY_LOCAL_PRINTER_SETTING, Json.encodeToString(value))

    /**
     * Reads true until setIsFirstRun stores false. Nothing in this object sets it back to true.
     */
    fun getIsFirstRun(): Boolean = SPStaticUtils.getBoolean(KEY_IS_FIRST_RUN, true)

    fun setIsFirstRun() {
        SPStaticUtils.put(KEY_IS_FIRST_RUN, false)
    }
}
