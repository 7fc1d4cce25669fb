/*
 * Renders a day's cash-collection summary as a 576-pixel-wide black-on-white bitmap, in Chinese,
 * in Uyghur, or in both. getBimap creates three shared paints on first use and then picks a
 * per-language builder. That builder sizes the bitmap up front with a calculateBitmapHeight
 * function, fills it white, and passes a running baseline y through the draw helpers in order:
 * title, merchant/date/operator rows, a double rule, amount rows, another double rule, the total
 * and a dashed rule. Each helper sets the text size it needs on the shared paints, draws, and
 * returns the y where the next block starts. Sizes come from the receipt setting's
 * table_top_info_size and table_order_info_size.
 */
package cn.com.garmerio.psr_bar.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import cn.com.garmerio.psr_bar.data.Merchant
import cn.com.garmerio.psr_bar.data.ReceiptSetting
import cn.com.garmerio.psr_bar.data.Staff
import cn.com.garmerio.psr_bar.data.StatisticsForDay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

/**
 * Because this is an object, its paint fields live for the whole process. Any typeface, size or
 * bold flag left on a paint by one call is still there at the next call, so every helper sets its
 * own text size before it measures or draws.
 */
object CashSummaryImage80Utils {
    // 高清打印参数 - 纸张宽度和字体大小
    private const val PAPER_WIDTH = 576
    /**
     * Text sizes in pixels for Paint.textSize. Each LINE_HEIGHT below is the baseline step paired
     * with the font size of the same name in the helpers; for example, 28f text advances 42 px per
     * line and 42f text advances 60 px.
     */
    private const val FONT_SIZE_NORMAL = 28f
    private const val FONT_SIZE_LARGE = 34f
    private const val FONT_SIZE_XL = 42f
    private const val FONT_SIZE_SMALL = 24f
    private const val LINE_HEIGHT_NORMAL = 42
    private const val LINE_HEIGHT_LARGE = 50
    private const val LINE_HEIGHT_XL = 60
    private const val LINE_HEIGHT_SMALL = 36

    // 行容量
    private const val LINE_CAPACITY_NORMAL_ZH = 24 // 每一行中文的容量
    /**
     * These are counts of String chars, not pixels. The title helpers cut text into chunks of this
     * many chars per line: ZH chunks are drawn with the Chinese paint, UG chunks with the Uyghur
     * paint. The same size setting picks both the capacity and the font.
     */
    private const val LINE_CAPACITY_NORMAL_UG = 56 // 每一行维文的容量
    private const val LINE_CAPACITY_LARGE_ZH = 20 // 每一行中文的容量
    private const val LINE_CAPACITY_LARGE_UG = 47 // 每一行维文的容量
    private const val LINE_CAPACITY_XL_ZH = 17 // 每一行中文的容量
    private const val LINE_CAPACITY_XL_UG = 38 // 每一行维文的容量
    private const val LINE_CAPACITY_SMALL_ZH = 28 // 每一行中文的容量
    private const val LINE_CAPACITY_SMALL_UG = 66 // 每一行维文的容量

    // 分隔线
    private const val LINE_DOUBLE = "================================================================================"
    /**
     * Both rules are 80-character strings drawn as text at FONT_SIZE_SMALL and centred. If the
     * measured run is wider than 576 px, the computed x is negative and both ends fall outside the
     * bitmap.
     */
    private const val LINE_DASHED = "--------------------------------------------------------------------------------"

    /**
     * All three are created together on the first getBimap call and reused afterwards. Every
     * helper dereferences them with !!, so no helper may run before getBimap has set them.
     * Typefaces passed on later calls are not applied once the paints exist.
     */
    private var paintZh: Paint? = null
    private var paintUg: Paint? = null
    private var paintNum: Paint? = null

    /**
     * Public entry point; returns a freshly allocated bitmap on every call. lang "zh" gives the
     * Chinese-only layout, "ug" the Uyghur-only layout, and any other value the bilingual one. A
     * non-blank scope is appended to the title in parentheses. A non-null day replaces the current
     * date on the receipt.
     */
    fun getBimap(statistics: StatisticsForDay, lang: String,
                 typefaceZh: Typeface, typefaceUg: Typeface, typefaceNum: Typeface
        , scopeZh: String? = null, scopeUg: String? = null, day: String? = null
    ): Bitmap{
        // The check fails if any paint is null, which rebuilds all three together. Once they are
        // set, this block is skipped on every later call.
        if(paintZh == null || paintUg == null || paintNum == null){
            paintZh = Paint().apply {
                typeface = typefaceZh
                isAntiAlias = true
                color = Color.BLACK
                isFakeBoldText = true  // 加粗
            }
            paintUg = Paint().apply {
                typeface = typefaceUg
                isAntiAlias = true
                color = Color.BLACK
                isFakeBoldText = true  // 加粗
            }
            paintNum = Paint().apply {
                typeface = typefaceNum
                isAntiAlias = true
                color = Color.BLACK
                isFakeBoldText = true  // 加粗
            }
        }

        // Merchant and staff come from LocalSettingUtils, not from the caller. name_zh of the
        // merchant is used directly, while the name_ug fields fall back to the Chinese names in
        // the Uyghur and bilingual builders.
        val merchantInfo = LocalSettingUtils.getMerchantInfo()
        val staffInfo = LocalSettingUtils.getStaffInfo()
        return if(lang == "zh")
            getBimapZh(statistics, merchantInfo, staffInfo, scopeZh, day)
        else if(lang == "ug")
            getBimapUg(statistics, merchantInfo, staffInfo, scopeUg, day)
        else
            getBimapUgZh(statistics, merchantInfo, staffInfo, scopeZh, scopeUg, day)
    }

    /**
     * Builds the Chinese-only receipt. The height from calculateBitmapHeightZh is fixed before
     * anything is drawn, so anything placed below it lies outside the bitmap. Any row added to the
     * drawing needs a matching count in that height function.
     */
    private fun getBimapZh(statistics: StatisticsForDay, merchantInfo: Merchant, staffInfo: Staff
                           , scopeZh: String? = null, day: String? = null): Bitmap{
        val receiptSetting = LocalSettingUtils.getReceiptSetting()
        val height = calculateBitmapHeightZh(receiptSetting, statistics)
        // ARGB_8888 stores four bytes per pixel, so a 576 × 780 receipt takes 576 × 780 × 4 =
        // 1,797,120 bytes.
        val bitmap = Bitmap.createBitmap(PAPER_WIDTH, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // 白底
        canvas.drawColor(Color.WHITE)
        // yPos is the running baseline. Each helper returns where the next block starts, so the
        // helpers have to be called in this order.
        var yPos = 0F

        // 标题
        val totalTitleZh = "收银汇总"
        // A null scope and a blank scope both give the bare title. A scope such as "A区" gives
        // "收银汇总(A区)".
        val title = if(scopeZh != null) {
            if(scopeZh.isNotBlank())
                "$totalTitleZh($scopeZh)"
            else
                totalTitleZh
        }else
            totalTitleZh
        yPos = drawTitleZh(title, yPos, canvas, receiptSetting)

        //日期和商户名、员工
        val day = day ?: SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // The operator becomes an empty string when name_zh is null. An empty string measures zero
        // width, so it ends up at the right edge with nothing visible.
        yPos = drawTopRestZh(merchantInfo.name_zh, day, staffInfo.name_zh ?: "", yPos, canvas, receiptSetting)

        // 分隔线
        yPos = drawLineDouble(yPos, canvas)

        //列出金额信息
        yPos = drawSummaryDataZh(statistics, yPos, canvas, receiptSetting)
        yPos = drawLineDouble(yPos, canvas)

        // 总计
        yPos = drawTotalAmount(statistics, yPos, canvas)
        // The y returned here is not kept, because the dashed rule is the last element drawn.
        drawLineDashed(yPos, canvas)

        return bitmap
    }

    /**
     * Builds the Uyghur-only receipt. It follows the same order as getBimapZh with Uyghur labels
     * and mirrored alignment in the helpers. It is sized by the same formula as the Chinese
     * layout.
     */
    private fun getBimapUg(statistics: StatisticsForDay, merchantInfo: Merchant, staffInfo: Staff
                           , scopeUg: String? = null, day: String? = null): Bitmap{
        val receiptSetting = LocalSettingUtils.getReceiptSetting()
        val height = calculateBitmapHeightUg(receiptSetting, statistics)
        val bitmap = Bitmap.createBitmap(PAPER_WIDTH, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // 白底
        canvas.drawColor(Color.WHITE)
        var yPos = 0F

        // 标题
        val totalTitleUg = "كىرىم خۇلاسە"
        val title = if(scopeUg != null) {
            if(scopeUg.isNotBlank())
                "$totalTitleUg($scopeUg)"
            else
                totalTitleUg
        }else
            totalTitleUg
        yPos = drawTitleUg(title, yPos, canvas, receiptSetting)

        //日期和商户名、员工
        val day = day ?: SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // The merchant name falls back to name_zh when name_ug is null. The operator falls back to
        // name_zh and then to an empty string.
        yPos = drawTopRestUg(merchantInfo.name_ug ?: merchantInfo.name_zh,
            day,
            staffInfo.name_ug ?: (staffInfo.name_zh ?: ""), yPos, canvas, receiptSetting)
        yPos = drawLineDouble(yPos, canvas)

        //列出金额信息
        yPos = drawSummaryDataUg(statistics, yPos, canvas, receiptSetting)
        yPos = drawLineDouble(yPos, canvas)

        // 总计
        yPos = drawTotalAmount(statistics, yPos, canvas)
        drawLineDashed(yPos, canvas)

        return bitmap
    }

    /**
     * Builds the bilingual receipt. Most labels appear in both languages and the amount sits on
     * its own line, so the layout is taller than the single-language ones. That is why it has its
     * own height formula and its own total helper.
     */
    private fun getBimapUgZh(statistics: StatisticsForDay, merchantInfo: Merchant, staffInfo: Staff
                             , scopeZh: String? = null, scopeUg: String? = null, day: String? = null): Bitmap{
        val receiptSetting = LocalSettingUtils.getReceiptSetting()
        val height = calculateBitmapHeightUgZh(receiptSetting, statistics)
        val bitmap = Bitmap.createBitmap(PAPER_WIDTH, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // 白底
        canvas.drawColor(Color.WHITE)
        var yPos = 0F

        // 标题
        val totalTitleUg = "كىرىم خۇلاسسى"
        val totalTitleZh = "收银汇总"
        val titleUg = if(scopeUg != null) {
            if(scopeUg.isNotBlank())
                "$totalTitleUg($scopeUg)"
            else
                totalTitleUg
        }else
            totalTitleUg
        val titleZh = if(scopeZh != null) {
            if(scopeZh.isNotBlank())
                "$totalTitleZh($scopeZh)"
            else
                totalTitleZh
        }else
            totalTitleZh
        // Both titles are drawn in one block: all Uyghur lines first, then the Chinese lines
        // directly under them.
        yPos = drawTitleUgZh(titleUg, titleZh, yPos, canvas, receiptSetting)

        //日期和商户名、员工
        val day = day ?: SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // Each of merchant and operator is passed in a Uyghur and a Chinese form. The Uyghur form
        // falls back to the Chinese one when name_ug is null.
        yPos = drawTopRestUgZh(
            merchantInfo.name_ug ?: merchantInfo.name_zh, merchantInfo.name_zh,
            day,
            staffInfo.name_ug ?: (staffInfo.name_zh ?: ""), staffInfo.name_zh ?: "", yPos, canvas, receiptSetting)
        yPos = drawLineDouble(yPos, canvas)

        //列出金额信息
        yPos = drawSummaryDataUgZh(statistics, yPos, canvas, receiptSetting)
        yPos = drawLineDouble(yPos, canvas)

        // 总计
        yPos = drawTotalAmountUgZh(statistics, yPos, canvas)
        drawLineDashed(yPos, canvas)

        return bitmap
    }

    // 只绘制中文（不含其他语言）
    private fun drawTitleZh(txt: String, yParam: Float, canvas: Canvas, receiptSetting: ReceiptSetting): Float {
        var yPos = yParam
        // Any value other than 1 or 2, such as 0 or 3, falls through to the XL step. The same
        // mapping picks capacity, font size and line height, so the three always match.
        val maxLen = when (receiptSetting.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_ZH
            2 -> LINE_CAPACITY_LARGE_ZH
            else -> LINE_CAPACITY_XL_ZH
        }
        val fontSize = when (receiptSetting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL
        }
        val lineHeight = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL
        }
        // The float division rounds up. An empty txt gives lineCount 0, so nothing is drawn, but y
        // still moves down by fontSize plus one lineHeight.
        val lineCount = ceil(txt.length / maxLen.toFloat()).toInt()
        // drawText positions text by its baseline, so the first line is pushed down by the font
        // size to keep its glyphs below the top of the block.
        yPos += fontSize
        var subStrStart = 0
        var len = txt.length
        val bounds = Rect()
        paintZh!!.textSize = fontSize
        for (i in 0 until lineCount) {
            // Clamps the chunk to maxLen. After each pass len is reset to what remains, so the
            // last chunk is the remainder.
            len = if (len < maxLen) len else maxLen
            val subStr = txt.substring(subStrStart, subStrStart + len)
            // The measured width is centred with integer division; a 300-px line starts at (576 −
            // 300) / 2 = 138.
            paintZh!!.getTextBounds(subStr, 0, subStr.length, bounds)
            // 计算居中位置
            val xPos = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
            canvas.drawText(subStr, xPos, yPos, paintZh!!)
            yPos += lineHeight
            subStrStart += len
            len = txt.length - subStrStart
        }

        // Adds a blank line after the title before the merchant rows begin.
        yPos += lineHeight
        return yPos
    }

    /**
     * Same wrapping and centring as drawTitleZh but with the Uyghur paint and the larger UG
     * capacities, for example 56 chars per line at setting 1 instead of 24.
     */
    private fun drawTitleUg(txt: String, yParam: Float, canvas: Canvas, receiptSetting: ReceiptSetting): Float {
        var yPos = yParam
        val maxLen = when (receiptSetting.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_UG
            2 -> LINE_CAPACITY_LARGE_UG
            else -> LINE_CAPACITY_XL_UG
        }
        val fontSize = when (receiptSetting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL
        }
        val lineHeight = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL
        }
        val lineCount = ceil(txt.length / maxLen.toFloat()).toInt()
        yPos += fontSize
        var subStrStart = 0
        var len = txt.length
        val bounds = Rect()
        paintUg!!.textSize = fontSize
        for (i in 0 until lineCount) {
            len = if (len < maxLen) len else maxLen
            val subStr = txt.substring(subStrStart, subStrStart + len)
            paintUg!!.getTextBounds(subStr, 0, subStr.length, bounds)
            // 计算居中位置
            val xPos = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
            canvas.drawText(subStr, xPos, yPos, paintUg!!)
            yPos += lineHeight
            subStrStart += len
            len = txt.length - subStrStart
        }
        yPos += lineHeight
        return yPos
    }

    /**
     * Draws the Uyghur title and then the Chinese title below it, sharing one font size and line
     * height. Each text wraps with its own capacity, and a single blank line follows both.
     */
    private fun drawTitleUgZh(txtUg: String, txtZh: String, yParam: Float, canvas: Canvas, receiptSetting: ReceiptSetting): Float {
        var yPos = yParam
        val maxLenUg = when (receiptSetting.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_UG
            2 -> LINE_CAPACITY_LARGE_UG
            else -> LINE_CAPACITY_XL_UG
        }
        val maxLenZh = when (receiptSetting.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_ZH
            2 -> LINE_CAPACITY_LARGE_ZH
            else -> LINE_CAPACITY_XL_ZH
        }
        val fontSize = when (receiptSetting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL
        }
        val lineHeight = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL
        }
        // Only one font-size offset is added, because the Chinese lines continue from the baseline
        // where the Uyghur lines stopped.
        yPos += fontSize
        val bounds = Rect()
        paintUg!!.textSize = fontSize
        paintZh!!.textSize = fontSize

        //画UG
        var lineCount = ceil(txtUg.length / maxLenUg.toFloat()).toInt()
        var subStrStart = 0
        var len = txtUg.length
        for (i in 0 until lineCount) {
            len = if (len < maxLenUg) len else maxLenUg
            val subStr = txtUg.substring(subStrStart, subStrStart + len)
            paintUg!!.getTextBounds(subStr, 0, subStr.length, bounds)
            val xPos = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
            canvas.drawText(subStr, xPos, yPos, paintUg!!)
            yPos += lineHeight
            subStrStart += len
            len = txtUg.length - subStrStart
        }

        //画Zh
        lineCount = ceil(txtZh.length / maxLenZh.toFloat()).toInt()
        subStrStart = 0
        len = txtZh.length
        for (i in 0 until lineCount) {
            len = if (len < maxLenZh) len else maxLenZh
            val subStr = txtZh.substring(subStrStart, subStrStart + len)
            paintZh!!.getTextBounds(subStr, 0, subStr.length, bounds)

            val xPos = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
            canvas.drawText(subStr, xPos, yPos, paintZh!!)
            yPos += lineHeight
            subStrStart += len
            len = txtZh.length - subStrStart
        }
        yPos += lineHeight
        return yPos
    }

    // 商户名、日期、操作员
    private fun drawTopRestZh(merchantName: String,
                              strDate: String,
                              operator: String, yParam: Float, canvas: Canvas, receiptSetting: ReceiptSetting): Float{
        // Draws two rows. The first has the merchant name at x = 0 and the date right-aligned 4 px
        // in from the edge; the second has the operator label at x = 0 and the name flush right.
        // Sizes are one step smaller than the title's for the same table_top_info_size, so setting
        // 1 gives 24f text on 36-px lines. The first baseline is the incoming y, with no font-size
        // offset.
        var yPos = yParam
        val fontSize = when (receiptSetting.table_top_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE
        }
        val lineHeight = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        val bounds = Rect()
        paintZh!!.textSize = fontSize
        paintNum!!.textSize = fontSize

        //画商户名
        canvas.drawText(merchantName, 0f, yPos, paintZh!!)
        //画日期
        paintNum!!.getTextBounds(strDate, 0, strDate.length, bounds)
        // Right alignment: x = 576 − width − 4, so a date measuring 150 px starts at 422.
        val xPos = PAPER_WIDTH - bounds.width() - 4f
        canvas.drawText(strDate, xPos, yPos, paintNum!!)
        yPos += lineHeight

        //画操作员
        canvas.drawText("操作员", 0f, yPos, paintZh!!)
        paintZh!!.getTextBounds(operator, 0, operator.length, bounds)
        val xPos2 = PAPER_WIDTH - bounds.width()
        canvas.drawText(operator, xPos2.toFloat(), yPos, paintZh!!)
        yPos += lineHeight
        return yPos
    }

    // 商户名、日期、操作员
    private fun drawTopRestUg(merchantName: String,
                            strDate: String,
                            operator: String, yParam: Float, canvas: Canvas, receiptSetting: ReceiptSetting): Float{
        // Mirror of drawTopRestZh. Uyghur text is right-aligned flush with the edge, with no 4-px
        // margin. The date and the operator name start at x = 0.
        var yPos = yParam
        val fontSize = when (receiptSetting.table_top_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE
        }
        val lineHeight = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        val bounds = Rect()
        paintUg!!.textSize = fontSize
        paintNum!!.textSize = fontSize

        //画商户名
        paintUg!!.getTextBounds(merchantName, 0, merchantName.length, bounds)
        val xPos = PAPER_WIDTH - bounds.width()
        canvas.drawText(merchantName, xPos.toFloat(), yPos, paintUg!!)
        //画日期
        canvas.drawText(strDate, 0f, yPos, paintNum!!)
        yPos += lineHeight

        //画操作员
        val operatorTitle = "مەشغۇلات قىلغۇچى"
        paintUg!!.getTextBounds(operatorTitle, 0, operatorTitle.length, bounds)
        val xPos2 = PAPER_WIDTH - bounds.width()
        canvas.drawText(operatorTitle, xPos2.toFloat(), yPos, paintUg!!)
        // The operator name is drawn with the Uyghur paint even when it fell back to the Chinese
        // name.
        canvas.drawText(operator, 0f, yPos, paintUg!!)
        yPos += lineHeight
        return yPos
    }

    // 商户名、日期、操作员（维汉双语）
    private fun drawTopRestUgZh(merchantNameUg: String, merchantNameZh: String,
                                strDate: String,
                              operatorUg: String, operatorZh: String,
                              yParam: Float, canvas: Canvas, receiptSetting: ReceiptSetting): Float{
        // Draws five rows: the Uyghur merchant name centred, the Chinese merchant name centred,
        // the date right-aligned with a 4-px margin, the two operator labels (Uyghur left, Chinese
        // right), and the two operator names in the same positions. Row sizes follow the same
        // smaller scale as drawTopRestZh.
        var yPos = yParam
        val fontSize = when (receiptSetting.table_top_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE
        }
        val lineHeight = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        val bounds = Rect()
        paintUg!!.textSize = fontSize
        paintZh!!.textSize = fontSize
        paintNum!!.textSize = fontSize

        //画商户名
        paintUg!!.getTextBounds(merchantNameUg, 0, merchantNameUg.length, bounds)
        canvas.drawText(merchantNameUg, ((PAPER_WIDTH - bounds.width()) / 2).toFloat(), yPos, paintUg!!)
        yPos += lineHeight
        paintZh!!.getTextBounds(merchantNameZh, 0, merchantNameZh.length, bounds)
        canvas.drawText(merchantNameZh, ((PAPER_WIDTH - bounds.width()) / 2).toFloat(), yPos, paintZh!!)
        yPos += lineHeight

        //画日期
        paintNum!!.getTextBounds(strDate, 0, strDate.length, bounds)
        val xPos2 = PAPER_WIDTH - bounds.width() - 4f
        canvas.drawText(strDate, xPos2, yPos, paintNum!!)
        yPos += lineHeight

        //画操作员
        val operatorTitle = "مەشغۇلات قىلغۇچى"
        canvas.drawText(operatorTitle, 0f, yPos, paintUg!!)
        val operatorZhTitle = "操作员"
        paintZh!!.getTextBounds(operatorZhTitle, 0, operatorZhTitle.length, bounds)
        val xPos3 = PAPER_WIDTH - bounds.width()
        canvas.drawText(operatorZhTitle, xPos3.toFloat(), yPos, paintZh!!)
        yPos += lineHeight

        //画操作员
        paintUg!!.getTextBounds(operatorUg, 0, operatorUg.length, bounds)
        canvas.drawText(operatorUg, 0f, yPos, paintUg!!)
        paintZh!!.getTextBounds(operatorZh, 0, operatorZh.length, bounds)
        val xPos4 = PAPER_WIDTH - bounds.width()
        canvas.drawText(operatorZh, xPos4.toFloat(), yPos, paintZh!!)
        yPos += lineHeight
        return yPos
    }

    /**
     * Draws the amount section at the table_order_info_size scale. The first three rows always
     * appear. After them comes one row per optional amount greater than zero, in the order wechat,
     * alipay, cash, customer_gift, member_balance, recharge, gift. Labels sit at x = 0 and values
     * are right-aligned flush to the paper edge. A zero or negative amount skips its row entirely.
     */
    private fun drawSummaryDataZh(statistics: StatisticsForDay, yParam: Float, canvas: Canvas, receiptSetting: ReceiptSetting):Float{
        var yPos = yParam
        // This setting is separate from the title's and maps to a step smaller for the same value:
        // 1 gives 24f on 36-px lines, 2 gives 28f on 42 px, and anything else gives 34f on 50 px.
        val fontSize = when (receiptSetting.table_order_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE
        }
        val lineHeight = when (receiptSetting.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        val bounds = Rect()
        paintZh!!.textSize = fontSize
        paintNum!!.textSize = fontSize

        //代收款
        canvas.drawText("代收款", 0f, yPos, paintZh!!)
        // %.2f is formatted with the default locale, so the decimal mark follows the device. In a
        // locale that uses a dot, pending_amount 12.5 with pending_count 3 prints ￥12.50 (3笔).
        val strValue = String.format("%.2f", statistics.pending_amount)
        val valueInt = "￥${strValue} (${statistics.pending_count}笔)"
        paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
        val xPos = PAPER_WIDTH - bounds.width()
        canvas.drawText(valueInt, xPos.toFloat(), yPos, paintNum!!)
        yPos += lineHeight

        //已收款
        canvas.drawText("已收款", 0f, yPos, paintZh!!)
        val strValue2 = String.format("%.2f", statistics.collected_amount)
        val valueInt2 = "￥${strValue2} (${statistics.collected_count}笔)"
        paintNum!!.getTextBounds(valueInt2, 0, valueInt2.length, bounds)
        val xPos2 = PAPER_WIDTH - bounds.width()
        canvas.drawText(valueInt2, xPos2.toFloat(), yPos, paintNum!!)
        yPos += lineHeight

        //未收款
        canvas.drawText("未收款", 0f, yPos, paintZh!!)
        val strValue3 = String.format("%.2f", statistics.uncollected_amount)
        val valueInt3 = "￥${strValue3} (${statistics.uncollected_count}笔)"
        paintNum!!.getTextBounds(valueInt3, 0, valueInt3.length, bounds)
        val xPos3 = PAPER_WIDTH - bounds.width()
        canvas.drawText(valueInt3, xPos3.toFloat(), yPos, paintNum!!)
        yPos += lineHeight

        // These labels are Chinese text despite their titleUg names, and they are drawn with
        // paintZh.
        val titleUgWechat = "微信支付"
        val titleUgAlipay = "支付宝支付"
        val titleUgCash = "现金支付"
        val titleUgMember = "会员余额"
        val titleUgRecharge = "当日储值"
        val titleUgGift = "当日赠送"

        //微信  支付宝   现金 会员 储值 赠送
        if(statistics.wechat_amount > 0) {
            canvas.drawText(titleUgWechat, 0f, yPos, paintZh!!)
            val strValue = String.format("%.2f", statistics.wechat_amount)
            val valueInt = "￥${strValue}"
            paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(valueInt, xPos.toFloat(), yPos, paintNum!!)
            yPos += lineHeight
        }
        if(statistics.alipay_amount > 0) {
            canvas.drawText(titleUgAlipay, 0f, yPos, paintZh!!)
            val strValue = String.format("%.2f", statistics.alipay_amount)
            val valueInt = "￥${strValue}"
            paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(valueInt, xPos.toFloat(), yPos, paintNum!!)
            yPos += lineHeight
        }
        if(statistics.cash_amount > 0) {
            canvas.drawText(titleUgCash, 0f, yPos, paintZh!!)
            val strValue = String.format("%.2f", statistics.cash_amount)
            val valueInt = "￥${strValue}"
            paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(valueInt, xPos.toFloat(), yPos, paintNum!!)
            yPos += lineHeight
        }

        // 代金券抵扣
        if (statistics.customer_gift_amount > 0) {
            canvas.drawText("代金券抵扣", 0f, yPos, paintZh!!)
            val titleUg = "سوۋغات پۇلى چىقىرىم"
            paintUg!!.getTextBounds(titleUg, 0, titleUg.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(titleUg, xPos.toFloat(), yPos, paintUg!!)
            yPos += lineHeight
            val strValue = String.format("%.2f", statistics.customer_gift_amount)
            val valueInt = "￥${strValue}"
            paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
            val xPos2 = PAPER_WIDTH - bounds.width()
            canvas.drawText(valueInt, xPos2.toFloat(), yPos, paintNum!!)
            yPos += lineHeight
        }

        if(statistics.member_balance_amount > 0) {
            canvas.drawText(titleUgMember, 0f, yPos, paintZh!!)
            val strValue = String.format("%.2f", statistics.member_balance_amount)
            val valueInt = "￥${strValue}"
            paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(valueInt, xPos.toFloat(), yPos, paintNum!!)
            yPos += lineHeight
        }
        if(statistics.recharge_amount > 0) {
            canvas.drawText(titleUgRecharge, 0f, yPos, paintZh!!)
            val strValue = String.format("%.2f", statistics.recharge_amount)
            val valueInt = "￥${strValue}"
            paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(valueInt, xPos.toFloat(), yPos, paintNum!!)
            yPos += lineHeight
        }
        if(statistics.gift_amount > 0) {
            canvas.drawText(titleUgGift, 0f, yPos, paintZh!!)
            val strValue = String.format("%.2f", statistics.gift_amount)
            val valueInt = "￥${strValue}"
            paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(valueInt, xPos.toFloat(), yPos, paintNum!!)
            yPos += lineHeight
        }

        return yPos
    }

    /**
     * Uyghur form of the same rows, each on one line. Labels are right-aligned with the Uyghur
     * paint and values start at x = 0. It uses the same three fixed rows and the same
     * greater-than-zero tests in the same order as drawSummaryDataZh.
     */
    private fun drawSummaryDataUg(statistics: StatisticsForDay, yParam: Float, canvas: Canvas, receiptSetting: ReceiptSetting):Float{
        var yPos = yParam
        val fontSize = when (receiptSetting.table_order_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE
        }
        val lineHeight = when (receiptSetting.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        val bounds = Rect()
        paintUg!!.textSize = fontSize
        paintNum!!.textSize = fontSize

        //待付款
        val titleUgPending = "يىغماقچى بولغان سومما"
        paintUg!!.getTextBounds(titleUgPending, 0, titleUgPending.length, bounds)
        val xPos = PAPER_WIDTH - bounds.width()
        canvas.drawText(titleUgPending, xPos.toFloat(), yPos, paintUg!!)
        val strValue = String.format("%.2f", statistics.pending_amount)
        val valueInt = "￥${strValue} (${statistics.pending_count}笔)"
        // Values are drawn with paintNum and keep the ￥ sign and the 笔 count suffix used by the
        // other layouts.
        canvas.drawText(valueInt, 0f, yPos, paintNum!!)
        yPos += lineHeight

        //已付款
        val titleUgCollected = "يىغىپ بولغان سومما"
        paintUg!!.getTextBounds(titleUgCollected, 0, titleUgCollected.length, bounds)
        val xPos2 = PAPER_WIDTH - bounds.width()
        canvas.drawText(titleUgCollected, xPos2.toFloat(), yPos, paintUg!!)
        val strValue2 = String.format("%.2f", statistics.collected_amount)
        val valueInt2 = "￥${strValue2} (${statistics.collected_count}笔)"
        canvas.drawText(valueInt2, 0f, yPos, paintNum!!)
        yPos += lineHeight

        //未付款
        val titleUgUncollected = "يىغمىغان سومما"
        paintUg!!.getTextBounds(titleUgUncollected, 0, titleUgUncollected.length, bounds)
        val xPos3 = PAPER_WIDTH - bounds.width()
        canvas.drawText(titleUgUncollected, xPos3.toFloat(), yPos, paintUg!!)
        val strValue3 = String.format("%.2f", statistics.uncollected_amount)
        val valueInt3 = "￥${strValue3} (${statistics.uncollected_count}笔)"
        canvas.drawText(valueInt3, 0f, yPos, paintNum!!)
        yPos += lineHeight

        val titleUgWechat = "ئۈندىدار"
        val titleUgAlipay = "ئالىيپەي"
        val titleUgCash = "نەخ پۇل"
        val titleUgMember = "ئەزا قالدۇقى"
        val titleUgRecharge = "بۈگۈنكى تولدۇرۇش"
        val titleUgGift = "بۈگۈنكى سوۋغات"

        //微信  支付宝   现金 会员 储值 赠送
        if(statistics.wechat_amount > 0) {
            paintUg!!.getTextBounds(titleUgWechat, 0, titleUgWechat.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(titleUgWechat, xPos.toFloat(), yPos, paintUg!!)
            val strValue = String.format("%.2f", statistics.wechat_amount)
            val valueInt = "￥${strValue}"
            canvas.drawText(valueInt, 0f, yPos, paintNum!!)
            yPos += lineHeight
        }
        if(statistics.alipay_amount > 0) {
            paintUg!!.getTextBounds(titleUgAlipay, 0, titleUgAlipay.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(titleUgAlipay, xPos.toFloat(), yPos, paintUg!!)
            val strValue = String.format("%.2f", statistics.alipay_amount)
            val valueInt = "￥${strValue}"
            canvas.drawText(valueInt, 0f, yPos, paintNum!!)
            yPos += lineHeight
        }
        if(statistics.cash_amount > 0) {
            paintUg!!.getTextBounds(titleUgCash, 0, titleUgCash.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(titleUgCash, xPos.toFloat(), yPos, paintUg!!)
            val strValue = String.format("%.2f", statistics.cash_amount)
            val valueInt = "￥${strValue}"
            canvas.drawText(valueInt, 0f, yPos, paintNum!!)
            yPos += lineHeight
        }

        // 代金券抵扣
        if (statistics.customer_gift_amount > 0) {
            // The customer_gift entry keeps the two-line bilingual form here. This function only
            // sizes paintUg and paintNum. In getBimapUg, paintZh still carries FONT_SIZE_SMALL
            // from the drawLineDouble call just before, so this Chinese label is drawn at 24f.
            canvas.drawText("代金券抵扣", 0f, yPos, paintZh!!)
            val titleUg = "سوۋغات پۇلى چىقىرىم"
            paintUg!!.getTextBounds(titleUg, 0, titleUg.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(titleUg, xPos.toFloat(), yPos, paintUg!!)
            yPos += lineHeight
            val strValue = String.format("%.2f", statistics.customer_gift_amount)
            val valueInt = "￥${strValue}"
            paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
            val xPos2 = PAPER_WIDTH - bounds.width()
            canvas.drawText(valueInt, xPos2.toFloat(), yPos, paintNum!!)
            yPos += lineHeight
        }

        if(statistics.member_balance_amount > 0) {
            paintUg!!.getTextBounds(titleUgMember, 0, titleUgMember.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(titleUgMember, xPos.toFloat(), yPos, paintUg!!)
            val strValue = String.format("%.2f", statistics.member_balance_amount)
            val valueInt = "￥${strValue}"
            canvas.drawText(valueInt, 0f, yPos, paintNum!!)
            yPos += lineHeight
        }
        if(statistics.recharge_amount > 0) {
            paintUg!!.getTextBounds(titleUgRecharge, 0, titleUgRecharge.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(titleUgRecharge, xPos.toFloat(), yPos, paintUg!!)
            val strValue = String.format("%.2f", statistics.recharge_amount)
            val valueInt = "￥${strValue}"
            canvas.drawText(valueInt, 0f, yPos, paintNum!!)
            yPos += lineHeight
        }
        if(statistics.gift_amount > 0) {
            paintUg!!.getTextBounds(titleUgGift, 0, titleUgGift.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(titleUgGift, xPos.toFloat(), yPos, paintUg!!)
            val strValue = String.format("%.2f", statistics.gift_amount)
            val valueInt = "￥${strValue}"
            canvas.drawText(valueInt, 0f, yPos, paintNum!!)
            yPos += lineHeight
        }
        return yPos
    }

    /**
     * In the bilingual layout every entry takes two lines: the Chinese label at x = 0 with the
     * Uyghur label right-aligned, then the value alone, right-aligned. Each entry therefore
     * advances 2 × lineHeight, for example 84 px at setting 2. The optional entries use the same
     * greater-than-zero tests and order as the other layouts.
     */
    private fun drawSummaryDataUgZh(statistics: StatisticsForDay, yParam: Float, canvas: Canvas, receiptSetting: ReceiptSetting):Float{
        var yPos = yParam
        val fontSize = when (receiptSetting.table_order_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE
        }
        val lineHeight = when (receiptSetting.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        val bounds = Rect()
        paintUg!!.textSize = fontSize
        paintZh!!.textSize = fontSize
        paintNum!!.textSize = fontSize

        //代收款
        canvas.drawText("代收款", 0f, yPos, paintZh!!)
        // Despite its name, this value holds the Uyghur label and is drawn with paintUg at the
        // right edge.
        val titleZh = "يىغماقچى بولغان سومما"
        paintUg!!.getTextBounds(titleZh, 0, titleZh.length, bounds)
        val xPos = PAPER_WIDTH - bounds.width()
        canvas.drawText(titleZh, xPos.toFloat(), yPos, paintUg!!)
        yPos += lineHeight

        val strValue = String.format("%.2f", statistics.pending_amount)
        val valueInt = "￥${strValue} (${statistics.pending_count}笔)"
        paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
        val xPos2 = PAPER_WIDTH - bounds.width()
        canvas.drawText(valueInt, xPos2.toFloat(), yPos, paintNum!!)
        yPos += lineHeight

        //已收款
        canvas.drawText("已收款", 0f, yPos, paintZh!!)
        val titleCollected = "يىغىپ بولغان سومما"
        paintUg!!.getTextBounds(titleCollected, 0, titleCollected.length, bounds)
        val xPos3 = PAPER_WIDTH - bounds.width()
        canvas.drawText(titleCollected, xPos3.toFloat(), yPos, paintUg!!)
        yPos += lineHeight

        val strValue2 = String.format("%.2f", statistics.collected_amount)
        val valueInt2 = "￥${strValue2} (${statistics.collected_count}笔)"
        paintNum!!.getTextBounds(valueInt2, 0, valueInt2.length, bounds)
        val xPos4 = PAPER_WIDTH - bounds.width()
        canvas.drawText(valueInt2, xPos4.toFloat(), yPos, paintNum!!)
        yPos += lineHeight

        //未收款
        canvas.drawText("未收款", 0f, yPos, paintZh!!)
        val titleUg = "يىغمىغان سومما"
        paintUg!!.getTextBounds(titleUg, 0, titleUg.length, bounds)
        val xPos5 = PAPER_WIDTH - bounds.width()
        canvas.drawText(titleUg, xPos5.toFloat(), yPos, paintUg!!)
        yPos += lineHeight

        val strValue3 = String.format("%.2f", statistics.uncollected_amount)
        val valueInt3 = "￥${strValue3} (${statistics.uncollected_count}笔)"
        paintNum!!.getTextBounds(valueInt3, 0, valueInt3.length, bounds)
        val xPos6 = PAPER_WIDTH - bounds.width()
        canvas.drawText(valueInt3, xPos6.toFloat(), yPos, paintNum!!)
        yPos += lineHeight

        val titleUgWechat = "ئۈندىدار"
        val titleUgAlipay = "ئالىيپەي"
        val titleUgCash = "نەخ پۇل"
        val titleUgMember = "ئەزا قالدۇقى"
        val titleUgRecharge = "بۈگۈنكى تولدۇرۇش"
        val titleUgGift = "بۈگۈنكى سوۋغات"

        //微信  支付宝   现金 会员 储值 赠送
        if(statistics.wechat_amount > 0) {
            // The Chinese labels are literals here rather than shared variables; the Uyghur labels
            // come from the titleUg values above.
            canvas.drawText("微信支付", 0f, yPos, paintZh!!)
            paintUg!!.getTextBounds(titleUgWechat, 0, titleUgWechat.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(titleUgWechat, xPos.toFloat(), yPos, paintUg!!)
            yPos += lineHeight
            val strValue = String.format("%.2f", statistics.wechat_amount)
            val valueInt = "￥${strValue}"
            paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
            val xPos7 = PAPER_WIDTH - bounds.width()
            canvas.drawText(valueInt, xPos7.toFloat(), yPos, paintNum!!)
            yPos += lineHeight
        }
        if(statistics.alipay_amount > 0) {
            canvas.drawText("支付宝支付", 0f, yPos, paintZh!!)
            paintUg!!.getTextBounds(titleUgAlipay, 0, titleUgAlipay.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(titleUgAlipay, xPos.toFloat(), yPos, paintUg!!)
            yPos += lineHeight
            val strValue = String.format("%.2f", statistics.alipay_amount)
            val valueInt = "￥${strValue}"
            paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
            val xPos2 = PAPER_WIDTH - bounds.width()
            canvas.drawText(valueInt, xPos2.toFloat(), yPos, paintNum!!)
            yPos += lineHeight
        }
        if(statistics.cash_amount > 0) {
            canvas.drawText("现金支付", 0f, yPos, paintZh!!)
            paintUg!!.getTextBounds(titleUgCash, 0, titleUgCash.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(titleUgCash, xPos.toFloat(), yPos, paintUg!!)
            yPos += lineHeight
            val strValue = String.format("%.2f", statistics.cash_amount)
            val valueInt = "￥${strValue}"
            paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
            val xPos2 = PAPER_WIDTH - bounds.width()
            canvas.drawText(valueInt, xPos2.toFloat(), yPos, paintNum!!)
            yPos += lineHeight
        }

        // 代金券抵扣
        if (statistics.customer_gift_amount > 0) {
            canvas.drawText("代金券抵扣", 0f, yPos, paintZh!!)
            val titleUg = "سوۋغات پۇلى چىقىرىم"
            paintUg!!.getTextBounds(titleUg, 0, titleUg.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(titleUg, xPos.toFloat(), yPos, paintUg!!)
            yPos += lineHeight
            val strValue = String.format("%.2f", statistics.customer_gift_amount)
            val valueInt = "￥${strValue}"
            paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
            val xPos2 = PAPER_WIDTH - bounds.width()
            canvas.drawText(valueInt, xPos2.toFloat(), yPos, paintNum!!)
            yPos += lineHeight
        }

        if(statistics.member_balance_amount > 0) {
            canvas.drawText("会员余额", 0f, yPos, paintZh!!)
            paintUg!!.getTextBounds(titleUgMember, 0, titleUgMember.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(titleUgMember, xPos.toFloat(), yPos, paintUg!!)
            yPos += lineHeight
            val strValue = String.format("%.2f", statistics.member_balance_amount)
            val valueInt = "￥${strValue}"
            paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
            val xPos2 = PAPER_WIDTH - bounds.width()
            canvas.drawText(valueInt, xPos2.toFloat(), yPos, paintNum!!)
            yPos += lineHeight
        }
        if(statistics.recharge_amount > 0) {
            canvas.drawText("当日储值", 0f, yPos, paintZh!!)
            paintUg!!.getTextBounds(titleUgRecharge, 0, titleUgRecharge.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(titleUgRecharge, xPos.toFloat(), yPos, paintUg!!)
            yPos += lineHeight
            val strValue = String.format("%.2f", statistics.recharge_amount)
            val valueInt = "￥${strValue}"
            paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
            val xPos2 = PAPER_WIDTH - bounds.width()
            canvas.drawText(valueInt, xPos2.toFloat(), yPos, paintNum!!)
            yPos += lineHeight
        }
        if(statistics.gift_amount > 0) {
            canvas.drawText("当日赠送", 0f, yPos, paintZh!!)
            paintUg!!.getTextBounds(titleUgGift, 0, titleUgGift.length, bounds)
            val xPos = PAPER_WIDTH - bounds.width()
            canvas.drawText(titleUgGift, xPos.toFloat(), yPos, paintUg!!)
            yPos += lineHeight
            val strValue = String.format("%.2f", statistics.gift_amount)
            val valueInt = "￥${strValue}"
            paintNum!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
            val xPos2 = PAPER_WIDTH - bounds.width()
            canvas.drawText(valueInt, xPos2.toFloat(), yPos, paintNum!!)
            yPos += lineHeight
        }

        return yPos
    }

    /**
     * Draws the '=' rule with its baseline at the incoming y and returns y + 36. It leaves paintZh
     * at FONT_SIZE_SMALL, and any later helper that draws with paintZh without setting a size
     * inherits that size.
     */
    private fun drawLineDouble(yParam: Float, canvas: Canvas):Float{
        var yPos = yParam
        val bounds = Rect()
        paintZh!!.textSize = FONT_SIZE_SMALL
        paintZh!!.getTextBounds(LINE_DOUBLE, 0, LINE_DOUBLE.length, bounds)
        val xPos = (PAPER_WIDTH - bounds.width()) / 2f
        canvas.drawText(LINE_DOUBLE, xPos, yPos, paintZh!!)
        yPos += LINE_HEIGHT_SMALL
        return yPos
    }

    /**
     * Same as drawLineDouble but with the dashed string. Its result is ignored by every builder
     * because it is drawn last.
     */
    private fun drawLineDashed(yParam: Float, canvas: Canvas):Float{
        var yPos = yParam
        val bounds = Rect()
        paintZh!!.textSize = FONT_SIZE_SMALL
        paintZh!!.getTextBounds(LINE_DASHED, 0, LINE_DASHED.length, bounds)
        val xPos = (PAPER_WIDTH - bounds.width()) / 2f
        canvas.drawText(LINE_DASHED, xPos, yPos, paintZh!!)
        yPos += LINE_HEIGHT_SMALL
        return yPos
    }

    //总计金额
    private fun drawTotalAmount(statistics: StatisticsForDay, y: Float, canvas: Canvas):Float{
        // Prints the Chinese total line, centred at 42f, showing collected_amount only; pending
        // and uncollected amounts are not added in. The baseline is y + 42 + 10 and three XL lines
        // are reserved, so from y = 500 it draws at 552 and returns 680.
        val strValue = String.format("%.2f", statistics.collected_amount)
        val valueInt = "总计: ￥${strValue}"
        paintZh!!.textSize = FONT_SIZE_XL
        paintNum!!.textSize = FONT_SIZE_XL
        val bounds = Rect()
        paintZh!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
        // Fake bold is turned on for this draw and the shared paint's previous setting is restored
        // afterwards.
        val fakeBold = paintZh!!.isFakeBoldText
        paintZh!!.isFakeBoldText = true  // 加粗
        val xPos = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
        canvas.drawText(valueInt, xPos, y + FONT_SIZE_XL + 10f, paintZh!!)
        paintZh!!.isFakeBoldText = fakeBold
        return y + 3 * LINE_HEIGHT_XL
    }

    private fun drawTotalAmountUgZh(statistics: StatisticsForDay, y: Float, canvas: Canvas):Float{
        val strValue = String.format("%.2f", statistics.collected_amount)
        val valueInt = "总计: ￥${strValue}"
        paintUg!!.textSize = FONT_SIZE_XL
        paintZh!!.textSize = FONT_SIZE_XL
        paintNum!!.textSize = FONT_SIZE_XL
        val bounds = Rect()
        var yPos = y
        yPos += FONT_SIZE_XL
        yPos += 10f
        val titleUg = "جەمئىي"
        paintUg!!.getTextBounds(titleUg, 0, titleUg.length, bounds)
        val xPos = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
        canvas.drawText(titleUg, xPos, yPos, paintUg!!)
        yPos += LINE_HEIGHT_XL
        paintZh!!.getTextBounds(valueInt, 0, valueInt.length, bounds)
        val xPos2 = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
        canvas.drawText(valueInt, xPos2, yPos, paintZh!!)
        yPos += LINE_HEIGHT_XL
        yPos += LINE_HEIGHT_XL
        return yPos
    }

    /**
     * Counts the optional amount rows with the same greater-than-zero tests as the draw helpers,
     * then returns (count + 3) × 42 + 570 px. The result does not vary with either size setting.
     * With wechat and cash present it is 5 × 42 + 570 = 780; with no optional amounts it is 696,
     * so the height passed to createBitmap is never zero.
     */
    private fun calculateBitmapHeightZh(receiptSetting: ReceiptSetting, statistics: StatisticsForDay) : Int{
        var divider = 0 //支付方式行数

        //微信
        if(statistics.wechat_amount > 0){
            divider++
        }
        //支付宝
        if(statistics.alipay_amount > 0){
            divider++
        }
        //现金
        if(statistics.cash_amount > 0){
            divider++
        }
        //会员
        if(statistics.member_balance_amount > 0){
            divider++
        }
        //储值
        if(statistics.recharge_amount > 0){
            divider++
        }
        //赠送
        if(statistics.gift_amount > 0){
            divider++
        }
        //代金券抵扣
        if(statistics.customer_gift_amount > 0){
            divider++
        }

        // 固定三行加上各支付方式行
        return (divider + 3) * LINE_HEIGHT_NORMAL + 10 * 57
    }

    /**
     * The Uyghur layout uses the same formula unchanged, including the 42-px row step.
     */
    private fun calculateBitmapHeightUg(receiptSetting: ReceiptSetting, statistics: StatisticsForDay) : Int{
        return calculateBitmapHeightZh(receiptSetting, statistics)
    }

    private fun calculateBitmapHeightUgZh(receiptSetting: ReceiptSetting, statistics: StatisticsForDay) : Int{
        // The top-info terms use the title's scale (28f and 42 px at setting 1), not the smaller
        // scale that drawTopRestUgZh draws with.
        val fontSizeTopInfo = when (receiptSetting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL
        }
        val lineHeightTopInfo = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL
        }
        // The order rows use the same scale as drawSummaryDataUgZh, so setting 2 here means 42-px
        // lines.
        val lineHeightOrderInfo = when (receiptSetting.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        // Counts the same seven optional entries as calculateBitmapHeightZh; each is doubled below
        // for its two lines.
        var divider = 0

        //微信
        if(statistics.wechat_amount > 0){
            divider++
        }
        //支付宝
        if(statistics.alipay_amount > 0){
            divider++
        }
        //现金
        if(statistics.cash_amount > 0){
            divider++
        }
        //会员
        if(statistics.member_balance_amount > 0){
            divider++
        }
        //储值
        if(statistics.recharge_amount > 0){
            divider++
        }
        //赠送
        if(statistics.gift_amount > 0){
            divider++
        }
        //代金券抵扣
        if(statistics.customer_gift_amount > 0){
            divider++
        }
        // 双语每项占两行
        val height =  fontSizeTopInfo + lineHeightTopInfo * 3 +
                lineHeightTopInfo * 5 +
                72 +
                lineHeightOrderInfo * (divider * 2 + 6) +
                232f +
                36

        // The sum is a Float because the font size is one. With both settings at 1 and two
        // optional entries it is 28 + 42 × 8 + 72 + 36 × 10 + 232 + 36 = 1064. All the terms are
        // whole numbers, so toInt loses nothing.
        return height.toInt()
    }

}
