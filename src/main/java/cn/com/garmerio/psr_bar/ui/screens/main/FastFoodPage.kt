/*
 * TEMPORARY PLACEHOLDER, not joined yet (see the README): MainScreen names this page, which a
 * later issue writes; until then it shows nothing.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.ui.intents.FastFoodIntent
import kotlinx.coroutines.flow.StateFlow

@Composable
fun FastFoodPage(
    modifier: Modifier,
    onClearOrderBtnClick: () -> Unit,
    onShowQuantityPanel: (Food) -> Unit,
    onShowOrderDescriptionPanel: (List<Int>) -> Unit,
    intentFlow: StateFlow<FastFoodIntent>,
) {
}
