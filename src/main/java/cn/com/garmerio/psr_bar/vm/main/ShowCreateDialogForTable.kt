/*
 * Opens the create dialog for the table named in the intent, resets the form fields and proposes
 * an evening time slot.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<ReservationContract.State, ReservationContract.SideEffect>.showCreateDialogForTable(
    intent: ReservationContract.Intent,
    model: ReservationViewModel
) {
    // Callers must pass a ShowCreateDialogForTable intent, or this cast throws.
    val it = intent as ReservationContract.Intent.ShowCreateDialogForTable
    // With a selected date D, start becomes "D 18:00" and end "D 20:00"; with none, both stay
    // empty.
    val defaultStart = if (state.selectedDate.isNotBlank()) "${state.selectedDate} 18:00" else ""
    val defaultEnd = if (state.selectedDate.isNotBlank()) "${state.selectedDate} 20:00" else ""
    reduce {
        state.copy(
            isCreateDialogVisible = true,
            resGuestName = "",
            resNotes = "",
            resGuestCount = "2",
            tableId = it.table.table_id,
            tableName = it.table.table_name_zh,
            createStartTime = defaultStart,
            createEndTime = defaultEnd,
            createTableType = ""
        )
    }
    // Loads tables only when none are held yet.
    if (state.tables.isEmpty()) {
        model.loadTables()
    }
}
