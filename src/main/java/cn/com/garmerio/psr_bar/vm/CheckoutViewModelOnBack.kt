/*
 * Navigates back through MainNav on the main thread.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.ui.nav.MainNav

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 返回
 * */
suspend fun onBack(syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    // Switches from the caller's dispatcher to Dispatchers.Main for the navigation call.
    withContext(Dispatchers.Main) {
        MainNav.back()
    }
}
