package cn.com.garmerio.psr_bar.ui.components

/** 规格选择结果 */
data class SpecSelectResult(
    val specIndex: Int,
    val flavorsZh: String,
    val flavorsUg: String,
    val quantity: Int,
    val descriptionIds: List<Int>,
)
