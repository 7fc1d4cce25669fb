/*
 * Copies the staff info stored in local settings into checkout state, replacing any earlier value.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.LocalSettingUtils

import org.orbitmvi.orbit.syntax.Syntax

  internal suspend fun loadStaff(syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    val staff = LocalSettingUtils.getStaffInfo()
    syntax.reduce { state.copy(staff = staff) }
  }
