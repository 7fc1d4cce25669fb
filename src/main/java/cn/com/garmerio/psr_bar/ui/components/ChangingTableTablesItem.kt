/*
 * Fills one lazy grid cell with ChangingTableTable for a single table, highlighted when it is the
 * state's active table. Taps are forwarded to the view model as an OnTableClick intent rather than
 * handled here.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import cn.com.garmerio.psr_bar.data.Table
import cn.com.garmerio.psr_bar.vm.ChangingTableContract
import cn.com.garmerio.psr_bar.vm.ChangingTableViewModel

@Composable
fun ChangingTableTableItem(
    tableItemSize: Dp,
    isRTL: Boolean,
    table: Table,
    tableIndex: Int,
    state: ChangingTableContract.State,
    viewModel: ChangingTableViewModel
) {
    // Selection compares tableIndex with the state snapshot passed in. The name
    // is name_ug when isRTL is true and name_zh otherwise, and the non-null assertion throws
    // if the chosen name is null.
    ChangingTableTable(
        modifier = Modifier.height(tableItemSize),
        if (isRTL) table.name_ug!! else table.name_zh!!,
        table.status,
        tableIndex == state.activeTableIndex
    ) {
        // Only the index is sent, and the highlight moves only through a later state whose
        // activeTableIndex matches.
        viewModel.setIntent(ChangingTableContract.Intent.OnTableClick(tableIndex))
    }
}
