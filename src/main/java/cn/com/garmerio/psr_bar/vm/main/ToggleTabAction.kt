/*
 * Stores the chosen tab index in state without checking its range.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

    suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.toggleTabAction(
        index: Int
    ) {
        reduce { state.copy(activeTabIndex = index) }
    }
