/*
 * Shows a modal dialog telling the user to turn on permission to install apps from this source,
 * then press back so the install resumes, with a notification fallback. The caller owns
 * visibility: neither button closes the dialog itself, so onGoSettings and onCancel must change
 * caller state to remove it. When isForceUpdate is true, every way out except the settings button
 * is shut off through the dismiss lambda, the dialog properties and the missing cancel button.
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

import cn.com.garmerio.psr_bar.ui.theme.OkColor

@Composable
fun InstallGuideDialog(
    isForceUpdate: Boolean,
    onGoSettings: () -> Unit,
    onCancel: () -> Unit
) {
    // A forced update cannot be dismissed
    val onDismiss = remember(isForceUpdate, onCancel) {
        {
            // Keyed on isForceUpdate and onCancel, so the lambda is rebuilt only when either
            // changes. A dismiss request that arrives while forced is dropped.
            if (!isForceUpdate) {
                onCancel()
            }
        }
    }
    // When forced, back press and outside taps are turned off at the window level, and onDismiss
    // also drops requests. Both read isForceUpdate, so they stay in step.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = !isForceUpdate,
            dismissOnClickOutside = !isForceUpdate
        )
    ) {
        // 0.92f takes 92% of the available width, leaving a thin margin on either side.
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
                text = "需要开启安装权限",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = OkColor.carrot,
                modifier = Modifier.padding(bottom = 16.dp)
            )
            Text(
                text = "接下来的页面中，请打开「允许来自此来源的应用」开关（部分手机显示为「安装未知应用」）。",
                fontSize = 14.sp,
                color = Color(0xFF3C3C43),
                lineHeight = 22.sp,
                modifier = Modifier.padding(bottom = 12.dp)
            )
            Text(
                text = "打开后按返回键，安装会自动继续。",
                fontSize = 14.sp,
                color = Color(0xFF3C3C43),
                lineHeight = 22.sp,
                modifier = Modifier.padding(bottom = 12.dp)
            )
            // Smaller, lighter grey text marks this as a fallback hint rather than a main step.
            Text(
                text = "若找不到该开关，可下拉通知栏，点击「下载完成」通知进行安装。",
                fontSize = 12.sp,
                color = Color(0xFF8E8E93),
                lineHeight = 18.sp,
                modifier = Modifier.padding(bottom = 20.dp)
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // When forced, the cancel button is not composed at all, so only the settings
                // button remains, still right-aligned by Arrangement.End.
                if (!isForceUpdate) {
                    Button(
                        onClick = onCancel,
                        modifier = Modifier
                            .padding(end = 12.dp)
                            .height(44.dp),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFFF2F2F7),
                            contentColor = Color(0xFF636366)
                        )
                    ) {
                        Text(text = "取消")
                    }
                }
                // Primary action. It only invokes onGoSettings and leaves closing to the caller.
                Button(
                    onClick = onGoSettings,
                    modifier = Modifier.height(44.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = OkColor.carrot
                    )
                ) {
                    Text(text = "去设置")
                }
            }
        }
    }
}
