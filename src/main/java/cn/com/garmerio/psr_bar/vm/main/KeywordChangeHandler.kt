/*
 * Copies the typed keyword into state; the intent must be OnKeywordChange, or the cast throws
 * ClassCastException.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal class KeywordChangeHandler(
    private val intent: MemberContract.Intent,
) {

    suspend fun invoke(syntax: Syntax<MemberContract.State, MemberContract.SideEffect>) {
        syntax.reduce { state.copy(keyword = (intent as MemberContract.Intent.OnKeywordChange).value) }
    }
}
