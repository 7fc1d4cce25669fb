/*
 * Orbit reducer that hides the quantity panel and resets the selected food to an empty one, so no
 * previous dish lingers.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Food

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 关闭点击菜品数量输入界面
 */
internal suspend fun Syntax<MainContract.State, MainContract.SideEffect>.dismissFoodQuantityPanel() =
    reduce {
        state.copy(showFoodQuantityPanel = false, selectedFood = Food.empty())
    }
