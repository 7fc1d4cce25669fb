/*
 * Renders a right-aligned row of Cancel and Confirm buttons for a month picker, packaged as a
 * composable function object. The constructor captures two callbacks and the current year and
 * month. Cancel only dismisses. Confirm first reports the captured year and month, then dismisses.
 * The values are fixed at construction, so a different selection needs a new instance.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.theme.OkColor

class CommonMonthPickerButtons(
    private val onDismiss: () -> Unit,
    private val onMonthSelected: (Int, Int) -> Unit,
    private val selectedYear: Int,
    private val selectedMonth: Int
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Arrangement.End pushes both buttons to the right edge, and the fixed 48.dp height is
        // what fillMaxHeight on each Box fills.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Clip comes before background so the gradient is cut to the rounded corners; because
            // clickable follows clip, its press indication stays inside the same shape.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(8.dp))
                    .background(OkColor.gradientSecondary)
                    .clickable(onClick = {
                        onDismiss.invoke()
                    })
                ,
                contentAlignment = Alignment.Center
            ) {
                // The button has no set width, so it is sized by the localized label plus 32.dp of
                // padding on each side.
                Text(
                    stringResource(R.string.cancel),
                    modifier = Modifier.padding(horizontal = 32.dp),
                    color = OkColor.white,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(Modifier.width(16.dp))
            // Confirm calls onMonthSelected before onDismiss, so the caller receives the year and
            // month before the picker is told to close.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(8.dp))
                    .background(OkColor.gradientPrimary)
                    .clickable(onClick = {
                        onMonthSelected.invoke(selectedYear, selectedMonth)
                        onDismiss.invoke()
                    })
                ,
                contentAlignment = Alignment.Center
            ) {
                Text(
                    stringResource(R.string.confirm),
                    modifier = Modifier.padding(horizontal = 32.dp),
                    color = OkColor.white,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
