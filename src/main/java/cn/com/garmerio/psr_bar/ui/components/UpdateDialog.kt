/*
 * Offers a new app version: it shows the version name and the update content, with an update
 * button that hands the version to onConfirm and, unless the update is forced, a later button
 * that runs onDismiss. The caller owns visibility. When forceUpdate is true, back press and outside
 * taps are switched off and the later button is not composed, so updating is the only way on.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import cn.com.garmerio.psr_bar.data.AppVersion
import cn.com.garmerio.psr_bar.ui.theme.OkColor

@Composable
fun UpdateDialog(
    updateInfo: AppVersion,
    onConfirm: (AppVersion) -> Unit,
    onDismiss: () -> Unit
) {
    val isForceUpdate = updateInfo.forceUpdate
    // A forced update cannot be dismissed, so its dismiss requests are dropped.
    val onDismissRequest = remember(isForceUpdate, onDismiss) {
        {
            if (!isForceUpdate) {
                onDismiss()
            }
        }
    }
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = !isForceUpdate,
            dismissOnClickOutside = !isForceUpdate
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .background(
                    color = Color.White,
                    shape = MaterialTheme.shapes.medium
                )
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "发现新版本",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = OkColor.carrot,
                modifier = Modifier.padding(bottom = 16.dp)
            )
            Text(
                text = "版本: ${updateInfo.versionName}",
                fontSize = 14.sp,
                color = Color(0xFF3C3C43),
                lineHeight = 22.sp,
                modifier = Modifier.padding(bottom = 12.dp)
            )
            Text(
                text = updateInfo.updateContent,
                fontSize = 14.sp,
                color = Color(0xFF3C3C43),
                lineHeight = 22.sp,
                modifier = Modifier.padding(bottom = 20.dp)
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // When forced, the later button is not composed, so only the update button
                // remains, still right-aligned by Arrangement.End.
                if (!isForceUpdate) {
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier
                            .padding(end = 12.dp)
                            .height(44.dp),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFFF2F2F7),
                            contentColor = Color(0xFF636366)
                        )
                    ) {
                        Text(text = "稍后更新")
                    }
                }
                Button(
                    onClick = { onConfirm(updateInfo) },
                    modifier = Modifier.height(44.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = OkColor.carrot
                    )
                ) {
                    Text(text = "立即更新")
                }
            }
        }
    }
}
