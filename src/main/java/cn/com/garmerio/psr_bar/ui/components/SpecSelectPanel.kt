/*
 * Shows a modal dialog for ordering a food that has specs or options: the user picks one spec,
 * the options (up to the food's max_pick), the food's remarks and a quantity, and the dialog
 * shows the unit price and the subtotal. The picks are held in the dialog's own state, started
 * from the initial values; confirming or gifting hands them to the caller as a SpecSelectResult.
 */
package cn.com.garmerio.psr_bar.ui.components

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.data.Description
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal
import es.dmoral.toasty.Toasty

/**
 * 规格选择弹窗
 *
 * initialSpec is matched against the specs' name_zh and initialFlavors against the options'
 * name_zh; the chosen flavors go back joined with "、" in both languages. overwrite only picks the
 * mode label: the caller decides what an overwrite does with the result.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun SpecSelectPanel(
    food: Food,
    foodDescriptions: List<Description>,
    isRtl: Boolean,
    overwrite: Boolean,
    initialSpec: String?,
    initialFlavors: List<String>,
    initialQuantity: Int,
    initialDescriptionIds: List<Int>,
    onCancel: () -> Unit,
    onConfirm: (SpecSelectResult) -> Unit,
    onSendGift: (SpecSelectResult) -> Unit,
) {
    // The context is used only by the error toasts in buildResult.
    val context = LocalContext.current
    // A food whose specs are null counts as having none, so the spec section is not drawn and
    // buildResult skips the spec check.
    val specs = food.specs.orEmpty()
    // Null options give an empty list, which hides the option section.
    val optionItems = food.options?.items.orEmpty()
    // Without options, minPick and maxPick are 0, so the minimum check in buildResult always
    // passes.
    val minPick = food.options?.min_pick ?: 0
    // maxPick is only handed to SpecSelectPanelOptionsContent; buildResult does not check it.
    val maxPick = food.options?.max_pick ?: 0

    // Keyed on food, so opening the panel for another food starts again from the initial values.
    val selectedSpecIndexState = remember(food) {
        // indexOfFirst gives -1 when initialSpec is null or matches no name_zh, which leaves no
        // spec chosen. If two specs share a name_zh, the first is taken. For specs 大 and 小 with
        // initialSpec "小", the index is 1.
        mutableIntStateOf(specs.indexOfFirst { it.name_zh == initialSpec })
    }
    val selectedFlavorIndexesState = remember(food) {
        // Every option whose name_zh is in initialFlavors is chosen, and each index appears once
        // because the result is a set. The count is not checked against maxPick here. For options
        // 辣, 不辣, 葱 with initialFlavors ["葱", "辣"], the set is {0, 2}.
        mutableStateOf(optionItems.indices.filter { optionItems[it].name_zh in initialFlavors }.toSet())
    }
    // As a set, repeated description ids collapse to one.
    val activeDescriptionIdsState = remember(food) { mutableStateOf(initialDescriptionIds.toSet()) }
    // initialQuantity is taken as given; only the minus key below guards the lower bound.
    var quantity by remember(food) { mutableIntStateOf(initialQuantity) }

    // The chosen spec's price, or the food's own price while no spec is chosen.
    val unitPrice = specs.getOrNull(selectedSpecIndexState.intValue)?.price ?: food.price

    // These texts are read here because stringResource can only be called during composition,
    // while buildResult runs from click handlers. The spec error reuses the spec section's title
    // string.
    val specMustPick = stringResource(R.string.spec_select_title)
    val optionMustPick = stringResource(R.string.option_must_pick_toast)

    // Returns null, after a toast, while a food with specs has none chosen or fewer options than
    // min_pick are picked.
    fun buildResult(): SpecSelectResult? {
        // A spec index of -1 (none chosen) fails the range check. A food without specs passes
        // whatever the index is, and its result carries -1.
        if (specs.isNotEmpty() && selectedSpecIndexState.intValue !in specs.indices) {
            Toasty.error(context, specMustPick, Toast.LENGTH_SHORT).show()
            return null
        }
        // Sorting puts the flavors in menu order rather than tap order, so picks {2, 0} of 辣, 不辣,
        // 葱 join as "辣、葱".
        val flavorIndexes = selectedFlavorIndexesState.value.sorted()
        // With minPick 0 this never fails, and no maximum is rechecked here.
        if (flavorIndexes.size < minPick) {
            Toasty.error(context, optionMustPick, Toast.LENGTH_SHORT).show()
            return null
        }
        // A result comes only after both checks pass. With no option picked, both flavor strings
        // are empty, and descriptionIds keep the set's iteration order.
        return SpecSelectResult(
            specIndex = selectedSpecIndexState.intValue,
            flavorsZh = flavorIndexes.joinToString("、") { optionItems[it].name_zh },
            flavorsUg = flavorIndexes.joinToString("、") { optionItems[it].name_ug },
            quantity = quantity,
            descriptionIds = activeDescriptionIdsState.value.toList()
        )
    }

    // Outside taps are ignored; a back press reaches onCancel through onDismissRequest.
    BasicAlertDialog(
        onDismissRequest = onCancel,
        modifier = Modifier.width(800.dp),
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(OkColor.white)
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The food's name takes weight 1f and fills the row, which pushes the mode label to
            // the end; the name is Uyghur when isRtl is true and Chinese otherwise.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = if (isRtl) food.name_ug else food.name_zh,
                    color = OkColor.grayDark3,
                    fontSize = 20.sp,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = stringResource(if (overwrite) R.string.spec_overwrite_mode else R.string.spec_append_mode),
                    color = OkColor.grayDark2,
                    fontSize = 14.sp
                )
            }

            // The three pick sections scroll together when they are taller than the dialog allows.
            Column(
                modifier = Modifier
                    .heightIn(max = 420.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Each section is composed only when it has something to pick, so an empty one
                // leaves no title behind.
                if (specs.isNotEmpty()) {
                    // The spec section is always marked as required, which matches the spec check
                    // in buildResult.
                    SectionTitle(stringResource(R.string.spec_select_title), stringResource(R.string.spec_must_select))
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The state holder itself is passed, not its value, so the content
                        // composable shares the selection that unitPrice and buildResult read.
                        SpecSelectPanelSpecsContent(specs, isRtl, selectedSpecIndexState)
                    }
                }

                if (optionItems.isNotEmpty()) {
                    // The required mark shows only when minPick is above 0, which matches the
                    // minimum check in buildResult.
                    SectionTitle(
                        stringResource(R.string.option_select_title),
                        if (minPick > 0) stringResource(R.string.spec_must_select) else null
                    )
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // maxPick is passed together with the shared set of picked indexes.
                        SpecSelectPanelOptionsContent(optionItems, isRtl, selectedFlavorIndexesState, maxPick)
                    }
                }

                // Remarks come from foodDescriptions, not from the food, and are never marked
                // required; buildResult accepts any set of them, including none.
                if (foodDescriptions.isNotEmpty()) {
                    SectionTitle(stringResource(R.string.food_remark), null)
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        SpecSelectPanelDescriptionsContent(foodDescriptions, isRtl, activeDescriptionIdsState)
                    }
                }
            }

            // The quantity never goes below 1.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.quantity),
                    color = OkColor.grayDark2,
                    fontSize = 16.sp,
                    modifier = Modifier.weight(1f)
                )
                // The key is shown disabled at 1, and its handler also checks quantity > 1 itself
                // before decrementing.
                Key(text = "-", isDisabled = quantity <= 1) { if (quantity > 1) quantity-- }
                Text(
                    text = quantity.toString(),
                    color = OkColor.grayDark3,
                    fontSize = 24.sp,
                    fontFamily = dinFamily,
                    modifier = Modifier.padding(horizontal = 24.dp)
                )
                // No upper bound is applied to the quantity.
                Key(text = "+") { quantity++ }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.spec_unit_price) + ": ¥" + unitPrice.to2Decimal().removeTail(),
                    color = OkColor.grayDark2,
                    fontSize = 16.sp,
                    modifier = Modifier.weight(1f)
                )
                // The subtotal is the Float product taken before formatting: a unit price of 12.5
                // with quantity 3 gives 37.5, which is then formatted to two decimals.
                Text(
                    text = stringResource(R.string.spec_subtotal) + ": ¥" + (unitPrice * quantity).to2Decimal().removeTail(),
                    color = OkColor.carrot,
                    fontSize = 18.sp,
                    fontFamily = dinFamily
                )
            }

            // Each of the three buttons takes an equal share of the row's width after the 16dp
            // gaps.
            Row(
                modifier = Modifier.fillMaxWidth().height(56.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Cancel only calls onCancel, with no validation and no result.
                PanelButton(Modifier.weight(1f), stringResource(R.string.cancel), OkColor.gradientSecondary) {
                    onCancel()
                }
                // Gifting goes through the same validation as confirming; when buildResult returns
                // null, no callback runs.
                PanelButton(Modifier.weight(1f), stringResource(R.string.send_gift), OkColor.gradientRed) {
                    buildResult()?.let(onSendGift)
                }
                PanelButton(Modifier.weight(1f), stringResource(R.string.confirm), OkColor.gradientPrimary) {
                    buildResult()?.let(onConfirm)
                }
            }
        }
    }
}

// 分组标题，必选时后面带标记
@Composable
private fun SectionTitle(title: String, mark: String?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text = title, color = OkColor.grayDark3, fontSize = 16.sp)
        // With a null mark only the title is drawn, without the spacer.
        if (mark != null) {
            Spacer(Modifier.width(8.dp))
            Text(text = mark, color = OkColor.carrot, fontSize = 12.sp)
        }
    }
}

// 规格弹窗底部按钮
@Composable
private fun PanelButton(modifier: Modifier, text: String, bg: Brush, onClick: () -> Unit) {
    // Clipped before clickable so the ripple keeps the rounded shape.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = OkColor.white, fontSize = 16.sp)
    }
}
