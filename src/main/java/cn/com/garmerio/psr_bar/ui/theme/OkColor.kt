/*
 * Holds a fixed palette of ARGB hex Colors: a carrot main tone and twelve hues, each in a light
 * and a dark variant. It also has black, white, a translucent black, and a natural gray with five
 * lighter and five darker steps. Six linear-gradient Brushes are built from pairs of these colors,
 * each running from its first listed color to its second. Every value is created once, when the
 * object is first accessed, and never changes afterwards. carrot has the same value, 0xFFFF6000,
 * as Carrot in ColorKt.
 */
package cn.com.garmerio.psr_bar.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Members initialize in declaration order, so the gradient brushes must stay below the colors they
 * list. transBlack has alpha 0xEE, which is 238/255 or about 93% opaque; every other color uses
 * 0xFF. Brush.linearGradient without offsets runs from the top-left to the bottom-right of the
 * area it fills. For example, gradientPrimary starts at yellowLight and ends at carrot.
 */
object OkColor {

    /**
     * 主色调
     */
    val carrot = Color(0xFFFF6000)

    /**
     * 红色 - Light
     */
    val redLight = Color(0xFFFF3B30)

    /**
     * 橙色 - Light
     */
    val orangeLight = Color(0xFFFF9500)

    /**
     * 黄色 - Light
     */
    val yellowLight = Color(0xFFFFCC00)

    /**
     * 绿色 - Light
     */
    val greenLight = Color(0xFF34C759)

    /**
     * 薄荷 - Light
     */
    val mintLight = Color(0xFF00C7BE)

    /**
     * 蓝绿 - Light
     */
    val tealLight = Color(0xFF30B0C7)

    /**
     * 青色 - Light
     */
    val cyanLight = Color(0xFF32ADE6)

    /**
     * 蓝色 - Light
     */
    val blueLight = Color(0xFF007AFF)

    /**
     * 靛蓝 - Light
     */
    val indigoLight = Color(0xFF5856D6)

    /**
     * 紫色 - Light
     */
    val purpleLight = Color(0xFFAF52DE)

    /**
     * 粉色 - Light
     */
    val pinkLight = Color(0xFFFF2D55)

    /**
     * 棕色 - Light
     */
    val brownLight = Color(0xFFA2845E)


    /**
     * 红色 - Dark
     */
    val redDark = Color(0xFFFF453A)

    /**
     * 橙色 - Dark
     */
    val orangeDark = Color(0xFFFF9F0A)

    /**
     * 黄色 - Dark
     */
    val yellowDark = Color(0xFFFFD60A)

    /**
     * 绿色 - Dark
     */
    val greenDark = Color(0xFF30D158)

    /**
     * 薄荷 - Dark
     */
    val mintDark = Color(0xFF63E6E2)

    /**
     * 蓝绿 - Dark
     */
    val tealDark = Color(0xFF40CBE0)

    /**
     * 青色 - Dark
     */
    val cyanDark = Color(0xFF64D2FF)

    /**
     * 蓝色 - Dark
     */
    val blueDark = Color(0xFF0A84FF)

    /**
     * 靛蓝 - Dark
     */
    val indigoDark = Color(0xFF5E5CE6)

    /**
     * 紫色 - Dark
     */
    val purpleDark = Color(0xFFBF5AF2)

    /**
     * 粉色 - Dark
     */
    val pinkDark = Color(0xFFFF375F)

    /**
     * 棕色 - Dark
     */
    val brownDark = Color(0xFFAC8E68)


    /**
     * 纯黑
     */
    val black = Color(0xFF000000)

    /**
     * 纯白
     */
    val white = Color(0xFFFFFFFF)

    /**
     * 透明黑
     */
    val transBlack = Color(0xEE000000)

    /**
     * 灰色Natural
     */
    val grayNatural = Color(0xFF8E8E93)

    /**
     * 灰色Light1
     */
    val grayLight1 = Color(0xFFAEAEB2)

    /**
     * 灰色Light2
     */
    val grayLight2 = Color(0xFFC7C7CC)

    /**
     * 灰色Light3
     */
    val grayLight3 = Color(0xFFD1D1D6)

    /**
     * 灰色Light4
     */
    val grayLight4 = Color(0xFFE5E5EA)

    /**
     * 灰色Light5
     */
    val grayLight5 = Color(0xFFF2F2F7)

    /**
     * 灰色Dark1
     */
    val grayDark1 = Color(0xFF636366)

    /**
     * 灰色Dark2
     */
    val grayDark2 = Color(0xFF48484A)

    /**
     * 灰色Dark3
     */
    val grayDark3 = Color(0xFF3A3A3C)

    /**
     * 灰色Dark4
     */
    val grayDark4 = Color(0xFF2C2C2E)

    /**
     * 灰色Dark5
     */
    val grayDark5 = Color(0xFF1C1C1E)


    /**
     * 渐变色_主色
     */
    val gradientPrimary = Brush.linearGradient(listOf(yellowLight, carrot))

    /**
     * 渐变色_次色
     */
    val gradientSecondary = Brush.linearGradient(listOf(grayNatural, grayDark1))

    /**
     * 渐变色_浅灰
     */
    val gradientLightGray = Brush.linearGradient(listOf(grayLight5, grayNatural))

    /**
     * 渐变色_绿色
     */
    val gradientGreen = Brush.linearGradient(listOf(mintLight, greenDark))

    /**
     * 渐变色_蓝色
     */
    val gradientBlue = Brush.linearGradient(listOf(purpleLight, blueDark))

    /**
     * 渐变色_红色
     */
    val gradientRed = Brush.linearGradient(listOf(orangeLight, redDark))
}
