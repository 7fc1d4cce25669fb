/*
 * Maps the terminal kinds Bar, Pda and Win to integer codes 1 to 3.
 */
package cn.com.garmerio.psr_bar.constants

enum class TerminalType(val value: Int) {
    Bar(1),
    Pda(2),
    Win(3)
}
