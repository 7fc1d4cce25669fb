/*
 * Draws a connection indicator made of a 10 dp coloured dot, an 8 dp gap and a 15 sp label, all
 * chosen from one Boolean given at construction. Because the flag is a constructor value, the row
 * changes only when a new instance is built with a different flag.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.theme.OkColor

internal class PrinterStatusRow(private val isPrinterConnected: Boolean) {

    @Composable
    fun RowScope.Content() {
        // One colour is computed and shared by the dot and the text so they always match:
        // greenDark when connected, redDark otherwise.
        val statusColor = if (isPrinterConnected) OkColor.greenDark else OkColor.redDark
        // clip comes before background so the fill is drawn as a circle rather than a square.
        Box(
            modifier = Modifier
                .size(10.dp)
                .clip(CircleShape)
                .background(statusColor)
        )
        Spacer(Modifier.width(8.dp))
        // The label resource follows the same flag as the colour.
        Text(
            text = stringResource(
                if (isPrinterConnected) R.string.connected_printer
                else R.string.disconnected_printer
            ),
            color = statusColor,
            fontSize = 15.sp
        )
    }
}
