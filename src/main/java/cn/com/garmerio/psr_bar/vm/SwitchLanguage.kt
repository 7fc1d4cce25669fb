/*
 * Toggles the stored language tag between "zh-CN" and "ug", then applies it.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.LocalSettingUtils

import com.blankj.utilcode.util.LanguageUtils

import java.util.Locale

fun switchLanguage() {
    // BarApp stores "zh-CN" on the first run; any tag except "zh-CN" yields "zh-CN".
    val languageTag = if (LocalSettingUtils.currentLanguageTag == "zh-CN") {
        "ug"
    } else {
        "zh-CN"
    }
    LocalSettingUtils.currentLanguageTag = languageTag

    LanguageUtils.applyLanguage(Locale.forLanguageTag(languageTag))
}
