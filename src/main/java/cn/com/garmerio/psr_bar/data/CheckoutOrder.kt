/*
 * Holds a table's checkout order as a serializable value and derives the order's total price and
 * its list of description ids from it.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class CheckoutOrder(
    val foods: List<Food>,
    val giftFoods: List<Food>,
    val descriptions: List<SimpleData>,
    val tableId: Int
) {
    /**
     * Only foods are summed and giftFoods add nothing, so an item with price 10 and weight 1.5
     * adds 15.
     */
    fun getTotalPrice(): Float {
        var total = 0.0f
        for (food in foods) {
            // Items sold by weight are priced per weight unit, others per piece
            total += food.price * (if (food.is_particlable) food.weight.toFloat() else food.quantity.toFloat())
        }
        return total
    }

    fun getDescriptionIds(): List<Int> {
        // Every description must have an id, or !! throws.
        return descriptions.map { it.id!! }
    }

    companion object {
        fun empty(): CheckoutOrder {
            return CheckoutOrder(emptyList(), emptyList(), emptyList(), 0)
        }
    }
}
