/*
 * Draws the filter chip for one index of a lazy row. It reads the (status, label) pair at that
 * index and compares the status with filterStatus in the state it was built with. A tap sends
 * FilterByStatus with that status to the view model. Because the state is fixed at
 * construction, the highlight changes only when the chip is rebuilt with a state whose
 * filterStatus differs.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.vm.main.ReservationContract
import cn.com.garmerio.psr_bar.vm.main.ReservationViewModel

/** One chip of the status filter row; items are (status, label) pairs. */
internal class ReservationFilterStatusItem(
    private val items: List<Pair<String, String>>,
    private val state: ReservationContract.State,
    private val viewModel: ReservationViewModel
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws, so the lazy row's item count must equal items.size.
        val (status, label) = items[index]
        // Statuses are compared as plain strings, so duplicate statuses would highlight several
        // chips at once.
        val isSelected = state.filterStatus == status
        // The clip comes first, so the fill and the ripple stay inside the 8dp corners. The
        // padding comes last, inside clickable, so the whole padded chip takes taps.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(if (isSelected) OkColor.carrot else OkColor.white)
                .clickable { viewModel.setIntent(ReservationContract.Intent.FilterByStatus(status)) }
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            Text(
                text = label,
                fontSize = 14.sp,
                color = if (isSelected) Color.White else OkColor.grayDark3,
            )
        }
    }
}
