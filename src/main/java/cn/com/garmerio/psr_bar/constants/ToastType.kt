/*
 * Lists the four toast kinds; the enum carries no extra values.
 */
package cn.com.garmerio.psr_bar.constants

enum class ToastType {
    SUCCESS, ERROR, WARNING, INFO
}
