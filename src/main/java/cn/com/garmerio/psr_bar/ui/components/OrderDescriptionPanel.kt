/*
 * Shows a modal dialog where the user toggles order descriptions as chips, then cancels or
 * confirms. Each time activeDescriptionIds changes, the panel passes the ids and then a load
 * request to the view model as intents. The chips are drawn from the view model's descriptions
 * state, and each tap sends the chip's list index back as an intent. Cancel and confirm are also
 * sent as intents, and only the view model's side effects call the caller's onRequestDismiss and
 * onConfirm callbacks.
 */
package cn.com.garmerio.psr_bar.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.vm.comp.order_description_panel.OrderDescriptionPanelContract
import cn.com.garmerio.psr_bar.vm.comp.order_description_panel.OrderDescriptionPanelViewModel
import com.blankj.utilcode.util.LogUtils
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

/**
 * The caller owns visibility: the panel only asks to be closed through onRequestDismiss, and
 * onConfirm receives the description list carried by the view model's side effect.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderDescriptionPanel(
    viewModel: OrderDescriptionPanelViewModel = koinViewModel(),
    activeDescriptionIds: List<Int>,
    rtl: Boolean,
    onRequestDismiss: () -> Unit,
    onConfirm: (descriptions: List<SimpleData>) -> Unit,
) {
    // The current lifecycle state is read as Compose state, so a lifecycle change recomposes the
    // panel and passes the new state to the state collection below.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val lifecycleState = lifecycle.currentStateAsState().value

    val state by viewModel.collectAsState(lifecycleState)

    // Keyed on the id list, so this runs on first composition and again only when a list that is
    // not equal to the previous one arrives; the ids intent is sent before the load intent.
    LaunchedEffect(activeDescriptionIds) {
        viewModel.setIntent(OrderDescriptionPanelContract.Intent.LoadActiveDescriptionIds(activeDescriptionIds))
        viewModel.setIntent(OrderDescriptionPanelContract.Intent.LoadOrderDescriptions)
    }

    // Every outcome goes through a side effect, so a confirm or cancel produces no callback until
    // the view model emits one.
    viewModel.collectSideEffect { sideEffect ->
        when (sideEffect) {
            is OrderDescriptionPanelContract.SideEffect.OnDismiss -> onRequestDismiss()
            is OrderDescriptionPanelContract.SideEffect.OnConfirm -> onConfirm(sideEffect.descriptions)
            is OrderDescriptionPanelContract.SideEffect.ShowError -> {
                // Errors are only logged, with a fixed fallback text when the exception has no
                // message; the user sees nothing.
                LogUtils.d("OrderDescriptionError: " + (sideEffect.error.message ?: "未知错误"))
            }
        }
    }

    // Back press calls onRequestDismiss directly and skips the view model's OnDismiss intent,
    // while taps outside the dialog are ignored; turning off the platform default width lets the
    // 560 dp width take effect.
    BasicAlertDialog(
        onDismissRequest = onRequestDismiss,
        modifier = Modifier.width(560.dp),
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // The card has a fixed 560 by 600 dp size, so long description lists must fit in the chip
        // area below.
        Column(
            modifier = Modifier
                .width(560.dp)
                .height(600.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(OkColor.white)
                .padding(32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.order_notes),
                color = OkColor.grayLight1,
                fontSize = 16.sp
            )

            Spacer(modifier = Modifier.height(32.dp))

            // weight(1f) gives the chip area all the height left after the title, spacers and 48
            // dp button row, and FlowRow wraps chips onto new lines.
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(OkColor.grayLight5)
                    .padding(8.dp)
            ) {
                // The click sends the position in state.descriptions, not an id, so the view model
                // must resolve it against the same list it exposed; remember keyed on viewModel
                // and index keeps each chip's lambda stable across recompositions.
                state.descriptions.forEachIndexed { index, description ->
                    Text(
                        modifier = Modifier
                            .padding(8.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .then(
                                if (description.is_active) Modifier.background(OkColor.carrot)
                                else Modifier.border(
                                    width = 1.dp,
                                    color = OkColor.grayLight3,
                                    shape = RoundedCornerShape(4.dp)
                                )
                            )
                            .clickable(
                                onClick = remember(viewModel, index) {
                                    { viewModel.setIntent(OrderDescriptionPanelContract.Intent.OnDescriptionClick(index)) }
                                },
                            )
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        text = if (rtl) {
                            // In right-to-left mode the name_ug text is used, otherwise name_zh; a
                            // null name in the chosen field throws here and crashes the
                            // composition.
                            description.name_ug!!
                        } else {
                            description.name_zh!!
                        },
                        color = if (description.is_active) OkColor.white else OkColor.grayDark3,
                        textAlign = TextAlign.Center
                    )
                }
            }

            Spacer(modifier = Modifier.height(32.dp))

            // Arrangement.End places cancel and then confirm at the end edge of the row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Cancel goes through the view model's OnDismiss intent, unlike the dialog's back
                // press handler.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(8.dp))
                        .background(OkColor.gradientSecondary)
                        .clickable(
                            onClick = remember(viewModel) {
                                { viewModel.setIntent(OrderDescriptionPanelContract.Intent.OnDismiss) }
                            }
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        modifier = Modifier.padding(horizontal = 32.dp),
                        text = stringResource(id = R.string.cancel),
                        color = OkColor.white,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center
                    )
                }

                Spacer(Modifier.width(16.dp))

                // Confirm only sends an intent; the chosen descriptions reach the caller later,
                // through the OnConfirm side effect.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(8.dp))
                        .background(OkColor.gradientPrimary)
                        .clickable(
                            onClick = remember(viewModel) {
                                { viewModel.setIntent(OrderDescriptionPanelContract.Intent.OnConfirm) }
                            }
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        modifier = Modifier.padding(horizontal = 32.dp),
                        text = stringResource(id = R.string.confirm),
                        color = OkColor.white,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
