/*
 * Filters dishes by the trimmed keyword and stores the result in state together with the search
 * text. An empty keyword restores the active category's dishes. Any other keyword searches the
 * first category's foods and resets the active category to index 0. It matches the Uyghur name as
 * a case-insensitive substring when the language tag is ug, and otherwise uses pinyin matching on
 * the Chinese name.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.utils.PinyinSearchUtils
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.SideEffect
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.State

import org.orbitmvi.orbit.syntax.Syntax

internal class SearchFoodHandler(
    private val keyword: String
) {
    suspend operator fun invoke(
        syntax: Syntax<State, SideEffect>
    ) {
        val keyword = keyword.trim()
        // There is nothing to search or restore until the categories have loaded.
        if (syntax.state.categories.isEmpty()) {
            return
        }
        if (keyword.isEmpty()) {
            // 清空搜索时恢复当前分类的菜品
            syntax.reduce {
                state.copy(
                    foods = state.categories[state.activeCategoryIndex].foods,
                    foodKeyword = ""
                )
            }
        } else {
            val isUyghurActive = LocalSettingUtils.currentLanguageTag == "ug"
            val allFoods = syntax.state.categories[0].foods
            val filteredFoods = allFoods.filter { food ->
                if (isUyghurActive) {
                    food.name_ug.contains(keyword, ignoreCase = true)
                } else {
                    PinyinSearchUtils.matchZh(food.name_zh, keyword)
                }
            }
            syntax.reduce {
                state.copy(
                    activeCategoryIndex = 0,
                    foods = filteredFoods,
                    foodKeyword = keyword
                )
            }
        }
    }
}
