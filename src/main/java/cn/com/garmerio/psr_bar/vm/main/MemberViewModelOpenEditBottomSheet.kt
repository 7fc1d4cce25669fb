/*
 * Opens the edit bottom sheet with every input reset to blank, except balanceInput, which starts
 * at "0".
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.openEditBottomSheet() {
    reduce { state.copy(showEditBottomSheet = true, nameInput = "", mobileInput = "", carIdInput = "", remarkInput = "", addressInput = "", balanceInput = "0") }
}
