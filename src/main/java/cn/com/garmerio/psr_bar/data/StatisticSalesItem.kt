/*
 * Plain holder for one ranked item's price, quantity and total sales.
 */
package cn.com.garmerio.psr_bar.data

data class StatisticSalesItem(
    val rank: Int,
    val name: String,
    val price: Double,
    val quantity: Int,
    val totalSales: Double
)
