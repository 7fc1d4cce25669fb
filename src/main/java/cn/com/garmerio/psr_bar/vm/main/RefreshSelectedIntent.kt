/*
 * Writes an edited member back into state.members through a single reduce.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.Member
import org.orbitmvi.orbit.syntax.Syntax

/** 用更新后的成员替换成员列表中同 id 的成员（不影响成员列表排序和数量） */
internal suspend fun refreshSelectedIntent(syntax: Syntax<MemberContract.State, MemberContract.SideEffect>, updated: Member) {
    // All entries with a matching id are replaced, and no match changes nothing.
    val members = syntax.state.members
    syntax.reduce {
        state.copy(
            members = members.map { if (it.id == updated.id) updated else it },
        )
    }
}
