/*
 * Returns a new list of staff items ranked highest first by amount or by food count; for amounts
 * 5, 12, 8 the result is 12, 8, 5.
 */
@file:JvmName("StaffStatisticViewModelKt")

package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.data.StaffStatisticItem

internal fun sortItems(
    items: List<StaffStatisticItem>,
    sortBy: StaffStatisticContract.SortBy,
): List<StaffStatisticItem> = when (sortBy) {
    StaffStatisticContract.SortBy.Amount ->
        items.sortedByDescending { it.amount }
    StaffStatisticContract.SortBy.Quantity ->
        items.sortedByDescending { it.foodCount }
}
