/*
 * Records the member from an OnMemberClick intent as selected and hides the buttons; other intent
 * types throw ClassCastException.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.memberClick(intent: MemberContract.Intent) {
    reduce {
        state.copy(
            selectedMember = (intent as MemberContract.Intent.OnMemberClick).member,
            btnVisible = false
        )
    }
}
