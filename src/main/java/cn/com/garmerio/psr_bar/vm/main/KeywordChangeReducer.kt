/*
 * Stores the search keyword carried by a keyword-change intent into the customer gift screen
 * state, leaving every other field as it was.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.Intent
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal class KeywordChangeReducer(private val intent: Intent) : Reducer {
    override suspend fun Syntax<State, SideEffect>.invoke() {
        reduce {
            // The intent must be Intent.OnKeywordChange; any other Intent makes this cast throw
            // ClassCastException.
            state.copy(
                keyword = (intent as Intent.OnKeywordChange).keyword
            )
        }
    }
}
