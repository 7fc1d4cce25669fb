/*
 * Hides the import dialog by reducing the Orbit state to a copy with showImportDialog false.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

/**
 * MemberViewModel 的 Intent 处理方法
 */

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.dismissImportDialog() {
    reduce {
        state.copy(
            showImportDialog = false
        )
    }
}
