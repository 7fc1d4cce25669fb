/*
 * Merges one spec-panel selection into the list of spec-bearing foods, keyed by food id plus
 * Chinese spec name, and publishes the rebuilt list with OrderFoodSetOrderSpecFoodsAction, which
 * rebuilds the order's lines and totals with it.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.ui.components.SpecSelectResult

/**
 * 规格面板确认 intent。
 * `invoke`：关闭规格面板；按 `result.specIndex` 取规格，以 food id + spec_zh 找到或新增条目
 * （描述由 descriptionIds 在菜品备注列表中匹配，数量按 overwrite 决定覆写还是累加，新条目价格取规格价、无规格时取菜品价），
 * 写回 `orderSpecFoods`（连同订单行与合计）；数量 ≤ 0 时移除已有条目。
 */
internal class OnSpecPanelConfirmIntent(
    private val mainFood: Food,
    private val result: SpecSelectResult,
    private val specMode: Boolean,
    private val vm: OrderFoodViewModel,
) {
    suspend fun invoke(syntax: org.orbitmvi.orbit.syntax.Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>) {
        syntax.reduce { state.copy(isSpecPanelShown = false, specPanelFood = null) }
        val selectedSpec = mainFood.specs?.getOrNull(result.specIndex)
        // If specIndex is out of range or the food has no specs, there is no selected spec, so the
        // names take their defaults and the price falls back to the food's own price.
        val specZh = selectedSpec?.name_zh ?: ""
        val specUg = selectedSpec?.name_ug ?: ""
        val specPrice = selectedSpec?.price ?: mainFood.price

        // This works on a copy, so the state list is replaced and never mutated in place.
        val list = syntax.state.orderSpecFoods.toMutableList()
        val existing = list.find { it.id == mainFood.id && it.selected_spec_zh == specZh }
        if (result.quantity <= 0) {
            if (existing != null) list.remove(existing)
        } else {
            if (existing != null) {
                // In spec mode the panel's quantity replaces the old one; otherwise it adds to it.
                // An existing 2 plus a result of 3 gives 5 normally, and 3 in spec mode.
                val newQty = if (specMode) result.quantity else existing.quantity + result.quantity
                val idx = list.indexOf(existing)
                list[idx] = existing.copy(
                    quantity = newQty,
                    descriptions = syntax.state.foodDescriptions.filter { it.id in result.descriptionIds }
                        .map { SimpleData(it.id, it.name_zh, it.name_ug) }.toMutableList(),
                    selected_flavors_zh = result.flavorsZh,
                    selected_flavors_ug = result.flavorsUg,
                )
            } else {
                // New entries start with a weight of 0.
                list.add(mainFood.copy(
                    price = specPrice, quantity = result.quantity, weight = 0f,
                    descriptions = syntax.state.foodDescriptions.filter { it.id in result.descriptionIds }
                        .map { SimpleData(it.id, it.name_zh, it.name_ug) }.toMutableList(),
                    selected_spec_zh = specZh, selected_spec_ug = specUg,
                    selected_flavors_zh = result.flavorsZh, selected_flavors_ug = result.flavorsUg,
                ))
            }
        }
        OrderFoodSetOrderSpecFoodsAction(list)(syntax)
    }
}
