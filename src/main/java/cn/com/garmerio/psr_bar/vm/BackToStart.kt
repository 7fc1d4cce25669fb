/*
 * Extension that only delegates to MainNav.backToStart and reads no view model state.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.ui.nav.MainNav

fun BatchOrderViewModel.backToStart() {
    MainNav.backToStart()
}
