/*
 * Stores the remark text carried by an OnFormRemarkChange intent in formRemark.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun reduceFormRemark(
    syntax: Syntax<ReservationContract.State, ReservationContract.SideEffect>,
    intent: ReservationContract.Intent,
) {
    // Any other intent type makes this cast throw ClassCastException.
    val v = (intent as ReservationContract.Intent.OnFormRemarkChange).v
    syntax.reduce { state.copy(formRemark = v) }
}
