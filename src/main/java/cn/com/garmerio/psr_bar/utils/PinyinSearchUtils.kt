/*
 * Matches a Chinese food name against a search keyword: by the name's own characters or by its
 * pinyin initials (乌苏啤酒 -> wspj), case-insensitively. The pinyin comes from pinyin4j; a
 * character it does not know (a letter, a digit) stands for itself.
 */
package cn.com.garmerio.psr_bar.utils

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

object PinyinSearchUtils {
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
        vCharType = HanyuPinyinVCharType.WITH_V
    }

    /** Each character's pinyin initial (of its first reading), or the character itself in lower case. */
    private fun initials(name: String): String = name.map { c ->
        PinyinHelper.toHanyuPinyinStringArray(c, format)?.firstOrNull()?.first() ?: c.lowercaseChar()
    }.joinToString("")

    fun matchZh(name: String, keyword: String): Boolean {
        if (name.contains(keyword, ignoreCase = true)) return true
        return initials(name).contains(keyword.lowercase().filterNot { it.isWhitespace() })
    }
}
