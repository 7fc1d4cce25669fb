/*
 * The order body of the fast-food page: a lazy list of the ordered foods and then the gifts, built
 * by OrderBodyListContent. restartFastFoodPageBody is what FastFoodPageBodyRestart runs when the
 * body's restart scope is recomposed: it composes the body again with the given composer.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import cn.com.garmerio.psr_bar.data.Food

@Composable
fun FastFoodPageBody(
    modifier: Modifier,
    isRTL: Boolean,
    orderFoods: List<Food>,
    orderGiftFoods: List<Food>,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onGiftDelete: (Int) -> Unit,
) {
    LazyColumn(modifier = modifier) {
        OrderBodyListContent(orderFoods, orderGiftFoods, isRTL, onEdit, onDelete, onGiftDelete)(this)
    }
}

/**
 * Composes FastFoodPageBody with the stored arguments through composer. The stored changedFlags,
 * with its lowest bit set to force the recomposition, become the body's changed flags.
 */
internal fun restartFastFoodPageBody(
    modifier: Modifier,
    isRTL: Boolean,
    orderFoods: List<Food>,
    orderGiftFoods: List<Food>,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onGiftDelete: (Int) -> Unit,
    changedFlags: Int,
    composer: Composer,
    changed: Int,
) {
    val body: @Composable () -> Unit = {
        FastFoodPageBody(modifier, isRTL, orderFoods, orderGiftFoods, onEdit, onDelete, onGiftDelete)
    }
    // A composable lambda is a function of the composer and the changed flags.
    @Suppress("UNCHECKED_CAST")
    (body as (Composer, Int) -> Unit)(composer, changedFlags or 1)
}
