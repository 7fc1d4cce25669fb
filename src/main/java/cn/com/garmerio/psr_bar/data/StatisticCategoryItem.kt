/*
 * Plain holder for one category's sold quantity and total sales.
 */
package cn.com.garmerio.psr_bar.data

data class StatisticCategoryItem(
    val name: String,
    val quantity: Int,
    val totalSales: Double
)
