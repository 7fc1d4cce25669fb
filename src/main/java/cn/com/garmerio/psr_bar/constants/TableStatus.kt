/*
 * Maps the table states DINING, EMPTY and TAKEN to integer codes 1 to 3.
 */
package cn.com.garmerio.psr_bar.constants

enum class TableStatus(val value: Int) {
    DINING(1),
    EMPTY(2),
    TAKEN(3)
}
