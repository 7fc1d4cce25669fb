/*
 * Two-valued choice between vertical and horizontal arrangement of a layout.
 */
package cn.com.garmerio.psr_bar.ui.components

enum class LayoutOrientation {
    VERTICAL,
    HORIZONTAL
}
