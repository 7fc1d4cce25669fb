/*
 * Draws one table cell of the dine grid at the given height, showing its localized name and
 * status, and sends taps as OnTableClick intents.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import cn.com.garmerio.psr_bar.data.Table
import cn.com.garmerio.psr_bar.vm.main.DineContract
import cn.com.garmerio.psr_bar.vm.main.DineViewModel

@Composable
fun LazyGridItemScope.TableGridItem(
    state: DineContract.State,
    tableItemSize: Dp,
    isRtl: Boolean,
    table: Table,
    viewModel: DineViewModel
) {
    // A table counts as picked when its id appears in either the batch or the batch checkout
    // selection; the click lambda is rebuilt only when viewModel or table changes.
    cn.com.garmerio.psr_bar.ui.screens.main.Table(
        modifier = Modifier.height(tableItemSize),
        name = (if (!isRtl) table.name_zh else table.name_ug)!!,
        status = table.status,
        canSelectEmpty = state.isBatchMode,
        canSelectDining = state.isBatchCheckoutMode,
        isChecked = state.selectedBatchTables.any { it.id == table.id }
                || state.selectedBatchCheckoutTables.any { it.id == table.id },
        onClick = remember(viewModel, table) { { viewModel.setIntent(DineContract.Intent.OnTableClick(table)) } }
    )
}
