/*
 * Sets isLoading to true; LoadCategoriesCollector or handleLoadCategoriesError sets it back to
 * false when the category load ends.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.vm.main.FastFoodContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.FastFoodContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<State, SideEffect>.startLoadingCategories() {
    reduce {
        state.copy(
            isLoading = true,
        )
    }
}
