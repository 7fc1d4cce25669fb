/*
 * Records the member the user picked and fills the card-number field from that member.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Member
import cn.com.garmerio.psr_bar.vm.CheckoutContract.SideEffect
import cn.com.garmerio.psr_bar.vm.CheckoutContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun selectMember(syntax: Syntax<State, SideEffect>, member: Member) {
    syntax.reduce {
        // If member_no is blank, such as "" or "  ", the member's name goes into memberCardNo
        // instead.
        state.copy(
            selectedMember = member,
            memberCardNo = if (member.member_no.isBlank()) member.name else member.member_no
        )
    }
}
