/*
 * Toggles the stored language tag between "zh" and "ug", then applies it.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.LocalSettingUtils

import com.blankj.utilcode.util.LanguageUtils

import java.util.Locale

fun switchLanguage() {
    // Any tag except "zh" yields "zh".
    val languageTag = if (LocalSettingUtils.currentLanguageTag == "zh") {
        "ug"
    } else {
        "zh"
    }
    LocalSettingUtils.currentLanguageTag = languageTag

    LanguageUtils.applyLanguage(Locale(languageTag))
}
