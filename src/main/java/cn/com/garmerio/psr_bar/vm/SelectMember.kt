/*
 * Records the member the user picked.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Member
import cn.com.garmerio.psr_bar.vm.CheckoutContract.SideEffect
import cn.com.garmerio.psr_bar.vm.CheckoutContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun selectMember(syntax: Syntax<State, SideEffect>, member: Member) {
    syntax.reduce {
        state.copy(
            selectedMember = member
        )
    }
}
