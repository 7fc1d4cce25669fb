/*
 * Shows a modal result dialog with a tinted icon, a title and one confirm button, all leading to
 * the caller's onConfirm. Back press and outside taps are switched off, so the button is the usual
 * way out. The function keeps no state, so the caller must stop showing it inside onConfirm.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.theme.OkColor

/**
 * Because icon follows a defaulted parameter, callers that skip positiveText must pass icon by
 * name.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResultDialog(
    title: String,
    positiveText: String = stringResource(R.string.confirm),
    @DrawableRes icon: Int,
    onConfirm: () -> Unit,
) {
    // onDismissRequest reuses onConfirm, so any dismiss request still raised runs the same handler
    // as the button.
    BasicAlertDialog(
        onDismissRequest = onConfirm,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        // Clip comes before background so the white fill gets the 16dp rounded corners, and
        // padding comes last so it insets the content inside that fill.
        Column(
            modifier = Modifier
                .width(400.dp)
                .heightIn(min = 100.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(OkColor.white)
                .padding(32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null contentDescription makes accessibility services skip the icon, leaving the
            // title to carry the meaning.
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = OkColor.greenLight
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = title,
                color = OkColor.grayDark3,
                fontSize = 24.sp
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Clip then background rounds the gradient, and clickable before padding makes the
            // whole padded pill the tap target.
            Text(
                text = positiveText,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(OkColor.gradientPrimary)
                    .clickable(onClick = onConfirm)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                color = OkColor.white,
                fontSize = 16.sp
            )
        }
    }
}
