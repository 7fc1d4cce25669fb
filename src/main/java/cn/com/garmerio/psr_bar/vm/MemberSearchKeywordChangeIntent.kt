/*
 * Copies the member search keyword into checkout state as given; no search runs here.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.memberSearchKeywordChange(keyword: String) {
    reduce {
        state.copy(memberSearchKeyword = keyword)
    }
}
