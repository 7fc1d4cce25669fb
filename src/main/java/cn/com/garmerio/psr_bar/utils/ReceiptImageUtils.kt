/*
 * Renders restaurant receipts and a multi-order summary as fixed-width bitmaps by drawing text
 * line by line onto a Canvas. Every single-order receipt follows the same sequence. First the
 * bitmap height is estimated from the settings and the order size. Then a white bitmap of that
 * size is drawn top to bottom: title, status, header rows, item rows, totals and footer. Each draw
 * step takes the current baseline y and returns the next one, so the steps must run in order and
 * the height estimate must add up the same advances. Three shared Paint objects, one each for
 * Chinese, Uyghur and numeric text, are created on first use and resized by every step.
 */
package cn.com.garmerio.psr_bar.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import cn.com.garmerio.psr_bar.constants.OrderStatus
import cn.com.garmerio.psr_bar.data.Merchant
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.data.ReceiptSetting
import cn.com.garmerio.psr_bar.data.Staff
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

/**
 * Stateless apart from the three cached paints, so every call shares and mutates the same Paint
 * objects. Callers on different threads would be resizing the same paints while measuring.
 */
object ReceiptImageUtils {

    /**
     * Bitmap width in pixels. Every centring and right-alignment below is computed against this
     * value, never against the canvas width.
     */
    private const val PAPER_WIDTH = 370
    
    // 三个字体对应三个画笔
    private var paintZh: Paint? = null
    /**
     * Built together in getBimap or getBatchSummaryBimap and reused afterwards. Each draw step
     * overwrites textSize before it measures or draws, so no step may rely on the size left behind
     * by the step before it.
     */
    private var paintUg: Paint? = null
    private var paintNum: Paint? = null
    
    /**
     * The settings values 1 and 2 select NORMAL and LARGE for titles, or SMALL and NORMAL for body
     * text. Any other value falls through to the next size up.
     */
    private const val FONT_SIZE_XL = 34f
    private const val FONT_SIZE_LARGE = 28f
    private const val FONT_SIZE_NORMAL = 24f
    private const val FONT_SIZE_SMALL = 21f

    /**
     * Vertical advance from one text baseline to the next. The height estimators add these same
     * constants, so changing one here changes both the drawing and the bitmap size.
     */
    private const val LINE_HEIGHT_XL = 48
    private const val LINE_HEIGHT_LARGE = 40
    private const val LINE_HEIGHT_NORMAL = 34
    private const val LINE_HEIGHT_SMALL = 30

    /**
     * Maximum characters per line at each size. The Zh values cut text into fixed-length pieces,
     * while the Ug values cap the length of a line of space-joined words.
     */
    private const val LINE_CAPACITY_XL_ZH = 10 // 34
    private const val LINE_CAPACITY_LARGE_ZH = 12 // 28
    private const val LINE_CAPACITY_NORMAL_ZH = 14 // 24
    private const val LINE_CAPACITY_SMALL_ZH = 17 // 21
    private const val LINE_CAPACITY_XL_UG = 26 // 34
    private const val LINE_CAPACITY_LARGE_UG = 32 // 28
    private const val LINE_CAPACITY_NORMAL_UG = 37 // 24
    private const val LINE_CAPACITY_SMALL_UG = 44 // 21

    /**
     * Divider rows are drawn as text with the Chinese paint at FONT_SIZE_SMALL and centred by
     * their measured width.
     */
    private const val LINE_CROSS = "×××××××××××××××××××××××××××××××××××××××××××××××××××"
    private const val LINE_DOUBLE = "=================================================="
    private const val LINE_DASHED = "--------------------------------------------------"

    /**
     * Public entry point for one order. The typefaces only take effect when the paints are first
     * created. While all three paints exist, later calls keep the typefaces from the first call.
     */
    fun getBimap(
        order: Order.WithBillAndDetails,
        lang: String,
        typefaceZh: Typeface,
        typefaceUg: Typeface,
        typefaceNum: Typeface,
    ): Bitmap {

        // All three paints are rebuilt whenever any one of them is null, so they always share one
        // configuration: anti-aliased, black, fake bold.
        if(paintZh == null || paintUg == null || paintNum == null){
            paintZh = Paint()
            paintZh?.typeface = typefaceZh
            paintZh?.isAntiAlias = true
            paintZh?.color = Color.BLACK
            paintZh?.isFakeBoldText = true

            paintUg = Paint()
            paintUg?.typeface = typefaceUg
            paintUg?.isAntiAlias = true
            paintUg?.color = Color.BLACK
            paintUg?.isFakeBoldText = true

            paintNum = Paint()
            paintNum?.typeface = typefaceNum
            paintNum?.isAntiAlias = true
            paintNum?.color = Color.BLACK
            paintNum?.isFakeBoldText = true
        }

        // Merchant and staff come from local settings rather than from the order. The merchant
        // names set the title, and staff merchant_id is stripped from the order number.
        val merchantInfo = LocalSettingUtils.getMerchantInfo()
        val staffInfo = LocalSettingUtils.getStaffInfo()

        // "zh" draws Chinese only and "ug" draws Uyghur only. Any other value, including null-like
        // or unexpected strings, draws the bilingual layout.
        return if(lang == "zh") {
            getBimapZh(order, merchantInfo, staffInfo)
        }else if(lang == "ug") {
            getBimapUg(order, merchantInfo, staffInfo)
        }else {
            getBimapUgZh(order, merchantInfo, staffInfo)
        }
    }

    /**
     * Chinese-only receipt. The height is fixed before drawing starts, so each step added or
     * removed here must also be reflected in calculateBitmapHeightZh. Otherwise the bottom is cut
     * off or left blank.
     */
    private fun getBimapZh(
        order: Order.WithBillAndDetails,
        merchantInfo: Merchant,
        staffInfo: Staff): Bitmap {

        val receiptSettings = LocalSettingUtils.getReceiptSetting()
        // A missing bill or missing gift becomes 0, which makes drawGiftDeduction draw nothing and
        // the height estimate skip its allowance.
        val customer_gift = order.bill?.customer_gift ?: 0f

        // Only the name length is passed, because Chinese titles are cut into fixed-size chunks,
        // so the character count alone decides the line count.
        val bitmapHeight = calculateBitmapHeightZh(receiptSettings, order.details.size, merchantInfo.name_zh.length, customer_gift)

        val bitmap = Bitmap.createBitmap(
            PAPER_WIDTH, // 容器宽度（像素）
            bitmapHeight, // 容器高度（像素）
            Bitmap.Config.ARGB_8888
        )

        // 创建 Canvas 并将其绑定到 Bitmap 上
        val canvas = Canvas(bitmap)

        // 默认白色背景
        canvas.drawColor(Color.WHITE)

        // 绘制商家名
        var top = drawTitleZh(merchantInfo.name_zh, 0f, canvas, receiptSettings)
        // Each step's returned y becomes the next step's baseline; the starting value 0 is
        // adjusted inside drawTitleZh.
        top = drawStatusZh(order.order.status, top, canvas)
        top = drawLineDashed(top, canvas)
        // The Chinese table name must be non-null because !! throws otherwise. The merchant id is
        // removed from the start of order_no: with id 12, "1200512" becomes "00512".
        top = drawTopRestZh(order.order.meta_info.table.name_zh!!,
            MyTimeUtils.reformatDateTime(order.order.created_at, "MM-dd HH:mm"),
            order.order.meta_info.staff.name_zh,
            order.order.order_no.removePrefix("${staffInfo.merchant_id}"),
            top, canvas, receiptSettings)
        // Double rules frame the item list; each rule advances LINE_HEIGHT_SMALL (30 px).
        top = drawLineDouble(top, canvas)
        top = drawOrderDetailZh(order.details, top, canvas, receiptSettings)
        top = drawLineDouble(top, canvas)

        // 最终价格
        top = drawTotalPrice(order.order.total_price!!, top, canvas)
        top = drawGiftDeduction(customer_gift, top, canvas)
        top = drawLineDashed(top, canvas)

        // The footer is the last step, so its returned baseline is not needed.
        drawTailZh(receiptSettings, top, canvas)

        return bitmap
    }

    /**
     * Uyghur-only receipt with the same step order as getBimapZh, but labels are right-aligned and
     * values left-aligned.
     */
    private fun getBimapUg(
        order: Order.WithBillAndDetails,
        merchantInfo: Merchant,
        staffInfo: Staff): Bitmap {

        val receiptSettings = LocalSettingUtils.getReceiptSetting()
        val customer_gift = order.bill?.customer_gift ?: 0f

        // The full Uyghur name is passed because its line count comes from word wrapping, which
        // depends on word lengths and not just total length.
        val bitmapHeight = calculateBitmapHeightUg(receiptSettings, order.details.size, merchantInfo.name_ug, customer_gift)

        // 创建一个空白的 Bitmap
        val bitmap = Bitmap.createBitmap(
            PAPER_WIDTH, // 容器宽度（像素）
            bitmapHeight, // 容器高度（像素）
            Bitmap.Config.ARGB_8888
        )

        // 创建 Canvas 并将其绑定到 Bitmap 上
        val canvas = Canvas(bitmap)

        // 默认白色背景
        canvas.drawColor(Color.WHITE)

        // 绘制商家名
        var top = drawTitleUg(merchantInfo.name_ug, 0f, canvas, receiptSettings)
        top = drawStatusUg(order.order.status, top, canvas)
        top = drawLineDashed(top, canvas)
        // The Uyghur table name must be non-null. The date omits the year, as in the Chinese
        // layout.
        top = drawTopRestUg(order.order.meta_info.table.name_ug!!,
            MyTimeUtils.reformatDateTime(order.order.created_at, "MM-dd HH:mm"),
            order.order.meta_info.staff.name_ug,
            order.order.order_no.removePrefix("${staffInfo.merchant_id}"),
            top, canvas, receiptSettings)
        top = drawLineDouble(top, canvas)
        // Item names are right-aligned in Uyghur; the price row keeps the left and right layout
        // used by the Chinese version.
        top = drawOrderDetailUg(order.details, top, canvas, receiptSettings)
        top = drawLineDouble(top, canvas)

        // 最终价格
        top = drawTotalPrice(order.order.total_price!!, top, canvas)
        top = drawGiftDeduction(customer_gift, top, canvas)
        top = drawLineDashed(top, canvas)

        drawTailUg(receiptSettings, top, canvas)

        return bitmap
    }

    /**
     * Bilingual receipt. Chinese and Uyghur text alternate or share rows, which is why its height
     * estimate uses five header rows and 3.4 item lines per item.
     */
    private fun getBimapUgZh(
        order: Order.WithBillAndDetails,
        merchantInfo: Merchant,
        staffInfo: Staff): Bitmap {

        val receiptSettings = LocalSettingUtils.getReceiptSetting()
        val customer_gift = order.bill?.customer_gift ?: 0f

        // Both names are needed: Chinese lines are counted by chunking and Uyghur lines by word
        // wrap.
        val bitmapHeight = calculateBitmapHeightUgZh(receiptSettings, order.details.size, merchantInfo.name_ug, merchantInfo.name_zh, customer_gift)

        // 创建一个空白的 Bitmap
        val bitmap = Bitmap.createBitmap(
            PAPER_WIDTH, // 容器宽度（像素）
            bitmapHeight, // 容器高度（像素）
            Bitmap.Config.ARGB_8888
        )

        // 创建 Canvas 并将其绑定到 Bitmap 上
        val canvas = Canvas(bitmap)

        // 默认白色背景
        canvas.drawColor(Color.WHITE)

        // 绘制商家名
        var top = drawTitleUgZh(merchantInfo.name_zh, merchantInfo.name_ug, 0f, canvas, receiptSettings)
        top = drawStatusUgZh(order.order.status, top, canvas)
        top = drawLineDashed(top, canvas)
        // Both table names must be non-null. The date here includes the year and gets its own row
        // in drawTopRestUgZh.
        top = drawTopRestUgZh(order.order.meta_info.table.name_zh!!, order.order.meta_info.table.name_ug!!,
            MyTimeUtils.reformatDateTime(order.order.created_at, "yyyy-MM-dd HH:mm"),
            order.order.meta_info.staff.name_zh,
            order.order.meta_info.staff.name_ug,
            order.order.order_no.removePrefix("${staffInfo.merchant_id}"),
            top, canvas, receiptSettings)
        top = drawLineDouble(top, canvas)
        // Each item takes one more row here than in the single-language layouts, for the second
        // name.
        top = drawOrderDetailUgZh(order.details, top, canvas, receiptSettings)
        top = drawLineDouble(top, canvas)

        // 最终价格
        top = drawTotalPrice(order.order.total_price!!, top, canvas)
        top = drawGiftDeduction(customer_gift, top, canvas)
        top = drawLineDashed(top, canvas)

        // Footer lines are interleaved as Zh 1, Ug 1, Zh 2, Ug 2.
        drawTailUgZh(receiptSettings, top, canvas)

        return bitmap
    }

    /**
     * Chinese and Uyghur statuses share one baseline: the Chinese is flush left at x 0 and the
     * Uyghur flush right. Unknown status values fall back to a third label in each language.
     */
    private fun drawStatusUgZh(status: Int, top: Float, canvas: Canvas): Float {
        val statusZh = when(status) {
            OrderStatus.UNPAID.value -> "未付款"
            OrderStatus.PAID.value -> "已付款"
            else -> "未知"
        }
        val statusUg = when(status) {
            OrderStatus.UNPAID.value -> "پۇل تۆلەنمىگەن"
            OrderStatus.PAID.value -> "پۇل تۆلەنگەن"
            else -> "نامەلۇم"
        }

        var start = top
        paintZh!!.textSize = FONT_SIZE_LARGE
        val bounds = Rect()

        paintZh!!.getTextBounds(statusZh, 0, statusZh.length, bounds)

        canvas.drawText(statusZh, 0f, start, paintZh!!)

        paintUg!!.textSize = FONT_SIZE_LARGE
        val bounds2 = Rect()

        paintUg!!.getTextBounds(statusUg, 0, statusUg.length, bounds2)
        // Right alignment: a 150 px wide label starts at 370 − 150 = 220.
        canvas.drawText(statusUg, (PAPER_WIDTH - bounds2.width()).toFloat(), start, paintUg!!)

        // Advances only by the font size (28), not a line height, so the dashed rule that follows
        // sits close below.
        start += FONT_SIZE_LARGE

        return start
    }

    /**
     * Chinese-only status, centred on the line.
     */
    private fun drawStatusZh(status: Int, top: Float, canvas: Canvas): Float {
        val statusZh = when(status) {
            OrderStatus.UNPAID.value -> "未付款"
            OrderStatus.PAID.value -> "已付款"
            else -> "未知"
        }

        var start = top
        paintZh!!.textSize = FONT_SIZE_LARGE
        val bounds = Rect()

        paintZh!!.getTextBounds(statusZh, 0, statusZh.length, bounds)

        // Integer centring: a 101 px wide label gives (370 − 101) / 2 = 134.
        canvas.drawText(statusZh, ((PAPER_WIDTH - bounds.width()) / 2).toFloat(), start, paintZh!!)

        start += FONT_SIZE_LARGE

        return start
    }

    /**
     * Uyghur-only status, centred like drawStatusZh.
     */
    private fun drawStatusUg(status: Int, top: Float, canvas: Canvas): Float {
        val statusUg = when(status) {
            OrderStatus.UNPAID.value -> "پۇل تۆلەنمىگەن"
            OrderStatus.PAID.value -> "پۇل تۆلەنگەن"
            else -> "نامەلۇم"
        }

        var start = top
        paintUg!!.textSize = FONT_SIZE_LARGE
        val bounds = Rect()

        paintUg!!.getTextBounds(statusUg, 0, statusUg.length, bounds)
        canvas.drawText(statusUg, ((PAPER_WIDTH - bounds.width()) / 2).toFloat(), start, paintUg!!)

        start += FONT_SIZE_LARGE

        return start
    }

    /**
     * Draws the Chinese merchant name centred and cut into fixed-size chunks. It returns the
     * baseline one blank line below the last chunk. calculateBitmapHeightZh repeats this
     * arithmetic: fontSize + lineHeight + lineCount × lineHeight.
     */
    private fun drawTitleZh(title: String, top: Float, canvas: Canvas, receiptSettings: ReceiptSetting): Float {

        fun getTextSize(receiptSettings: ReceiptSetting): Float{
            return when (receiptSettings.table_top_info_size) {
                1 -> FONT_SIZE_NORMAL
                2 -> FONT_SIZE_LARGE
                else -> FONT_SIZE_XL
            }
        }

        fun getLineHeight(receiptSettings: ReceiptSetting): Int{
            return when (receiptSettings.table_top_info_size) {
                1 -> LINE_HEIGHT_NORMAL
                2 -> LINE_HEIGHT_LARGE
                else -> LINE_HEIGHT_XL
            }
        }

        fun getLineCapacity(receiptSettings: ReceiptSetting): Int{
            return when (receiptSettings.table_top_info_size) {
                1 -> LINE_CAPACITY_NORMAL_ZH
                2 -> LINE_CAPACITY_LARGE_ZH
                else -> LINE_CAPACITY_XL_ZH
            }
        }

        var start = top
        val fontSize = getTextSize(receiptSettings)
        val lineHeight = getLineHeight(receiptSettings)
        val lineCapacity = getLineCapacity(receiptSettings)
        // With size setting 1 (capacity 14), a 30-character name gives ceil(30 / 14) = 3 lines. An
        // empty name gives 0 lines and draws nothing.
        val lineCount = ceil(title.length.toFloat() / lineCapacity.toFloat()).toInt()

        // The first baseline is pushed down by one font size so the top row of glyphs falls inside
        // the bitmap.
        start += fontSize

        // 显示标题
        val bounds = Rect()
        paintZh!!.textSize = fontSize

        var remainingWords = title.length
        for (i:Int in 0 until lineCount) {
            // Every chunk is full except possibly the last. In the 30-character case the cuts are
            // [0, 14), [14, 28) and [28, 30).
            val sublen = (if(remainingWords >= lineCapacity) lineCapacity else remainingWords)
            val txt = title.substring(i * lineCapacity, i * lineCapacity + sublen)
            paintZh!!.getTextBounds(txt, 0, txt.length, bounds)

            canvas.drawText(txt, ((PAPER_WIDTH - bounds.width()) / 2).toFloat(), start, paintZh!!)
            start += lineHeight
            remainingWords -= sublen
        }

        // The extra line height leaves a blank gap before the status line.
        start += lineHeight

        return start
    }

    /**
     * Draws the Uyghur merchant name centred, greedily wrapped on single spaces.
     * calculateBitmapHeightUg runs the same loop to count lines, so the two must change together.
     */
    private fun drawTitleUg(title: String, top: Float, canvas: Canvas, receiptSettings: ReceiptSetting): Float {

        fun getTextSize(receiptSettings: ReceiptSetting): Float{
            return when (receiptSettings.table_top_info_size) {
                1 -> FONT_SIZE_NORMAL
                2 -> FONT_SIZE_LARGE
                else -> FONT_SIZE_XL
            }
        }

        fun getLineHeight(receiptSettings: ReceiptSetting): Int{
            return when (receiptSettings.table_top_info_size) {
                1 -> LINE_HEIGHT_NORMAL
                2 -> LINE_HEIGHT_LARGE
                else -> LINE_HEIGHT_XL
            }
        }

        fun getLineCapacity(receiptSettings: ReceiptSetting): Int{
            return when (receiptSettings.table_top_info_size) {
                1 -> LINE_CAPACITY_NORMAL_UG
                2 -> LINE_CAPACITY_LARGE_UG
                else -> LINE_CAPACITY_XL_UG
            }
        }

        var start = top
        val fontSize = getTextSize(receiptSettings)
        val lineHeight = getLineHeight(receiptSettings)
        val lineCapacity = getLineCapacity(receiptSettings)

        start += fontSize
        var line = ""
        val lines = mutableListOf<String>()

        title.split(" ").forEach {
            // A word joins the line only if the line plus a space plus the word stays strictly
            // below capacity. With capacity 26, a 10-character line plus a 15-character word gives
            // 26, which is not below 26, so the word starts a new line.
            if(line.length + it.length + 1 < lineCapacity) {
                line += (if(line.isEmpty()) "" else " ") + it
            }else {
                // The current line is pushed even when it is empty. This happens if the first word
                // already fails the test, and that empty string still takes a line of height.
                lines += line
                line = it
            }
        }
        // The last partial line is only kept if it holds text.
        if(line.isNotEmpty()) {
            lines += line
        }

        // 显示标题
        val bounds = Rect()
        paintUg!!.textSize = fontSize

        lines.forEach { txt ->
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            canvas.drawText(txt, ((PAPER_WIDTH - bounds.width()) / 2).toFloat(), start, paintUg!!)
            start += lineHeight
        }

        start += lineHeight

        return start
    }

    /**
     * Bilingual title: Chinese chunks first, then Uyghur wrapped lines, all using one line height,
     * then a single blank line. This matches the height formula in calculateBitmapHeightUgZh.
     */
    private fun drawTitleUgZh(titleZh: String, titleUg: String, top: Float, canvas: Canvas, receiptSettings: ReceiptSetting): Float {

        fun getTextSizeUg(receiptSettings: ReceiptSetting): Float{
            return when (receiptSettings.table_top_info_size) {
                1 -> FONT_SIZE_NORMAL
                2 -> FONT_SIZE_LARGE
                else -> FONT_SIZE_XL
            }
        }

        fun getTextSizeZh(receiptSettings: ReceiptSetting): Float{
            return when (receiptSettings.table_top_info_size) {
                1 -> FONT_SIZE_NORMAL
                2 -> FONT_SIZE_LARGE
                else -> FONT_SIZE_XL
            }
        }

        fun getLineHeight(receiptSettings: ReceiptSetting): Int{
            return when (receiptSettings.table_top_info_size) {
                1 -> LINE_HEIGHT_NORMAL
                2 -> LINE_HEIGHT_LARGE
                else -> LINE_HEIGHT_XL
            }
        }

        fun getLineCapacityUg(receiptSettings: ReceiptSetting): Int{
            return when (receiptSettings.table_top_info_size) {
                1 -> LINE_CAPACITY_NORMAL_UG
                2 -> LINE_CAPACITY_LARGE_UG
                else -> LINE_CAPACITY_XL_UG
            }
        }

        fun getLineCapacityZh(receiptSettings: ReceiptSetting): Int{
            return when (receiptSettings.table_top_info_size) {
                1 -> LINE_CAPACITY_NORMAL_ZH
                2 -> LINE_CAPACITY_LARGE_ZH
                else -> LINE_CAPACITY_XL_ZH
            }
        }

        var start = top
        val fontSizeZh = getTextSizeZh(receiptSettings)
        val fontSizeUg = getTextSizeUg(receiptSettings)
        val lineHeight = getLineHeight(receiptSettings)
        val lineCapacityZh = getLineCapacityZh(receiptSettings)
        val lineCapacityUg = getLineCapacityUg(receiptSettings)

        // The first baseline offset uses the Chinese font size. The two sizes are always equal
        // because both helper functions map the setting the same way.
        start += fontSizeZh

        // 显示Zh标题
        val bounds = Rect()
        val lineCountZh = ceil(titleZh.length.toFloat() / lineCapacityZh.toFloat()).toInt()
        paintZh!!.textSize = fontSizeZh
        var remainingWords = titleZh.length
        for (i:Int in 0 until lineCountZh) {
            val sublen = (if(remainingWords >= lineCapacityZh) lineCapacityZh else remainingWords)
            val txt = titleZh.substring(i * lineCapacityZh, i * lineCapacityZh + sublen)
            paintZh!!.getTextBounds(txt, 0, txt.length, bounds)

            canvas.drawText(txt, ((PAPER_WIDTH - bounds.width()) / 2).toFloat(), start, paintZh!!)
            start += lineHeight
            remainingWords -= sublen
        }

        // 显示Ug标题
        paintUg!!.textSize = fontSizeUg
        // Same greedy wrap rule as drawTitleUg, including pushing an empty line when the first
        // word is too long.
        var line = ""
        val lines = mutableListOf<String>()

        titleUg.split(" ").forEach {
            if(line.length + it.length + 1 < lineCapacityUg) {
                line += (if(line.isEmpty()) "" else " ") + it
            }else {
                lines += line
                line = it
            }
        }
        if(line.isNotEmpty()) {
            lines += line
        }

        lines.forEach { txt ->
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            canvas.drawText(txt, ((PAPER_WIDTH - bounds.width()) / 2).toFloat(), start, paintUg!!)
            start += lineHeight
        }

        start += lineHeight

        return start
    }

    /**
     * Three header rows: table name with time, staff label with name, and order label with number.
     * Labels sit at x 0 and values are right-aligned. The font is one size smaller than the title
     * for each setting.
     */
    private fun drawTopRestZh(
        tableName: String, createdAt: String, staffName: String,
        orderNo: String, top: Float, canvas: Canvas, receiptSettings: ReceiptSetting): Float {

        fun getTextSize(receiptSettings: ReceiptSetting): Float{
            return when (receiptSettings.table_top_info_size) {
                1 -> FONT_SIZE_SMALL
                2 -> FONT_SIZE_NORMAL
                else -> FONT_SIZE_LARGE
            }
        }

        fun getLineHeight(receiptSettings: ReceiptSetting): Int{
            return when (receiptSettings.table_top_info_size) {
                1 -> LINE_HEIGHT_SMALL
                2 -> LINE_HEIGHT_NORMAL
                else -> LINE_HEIGHT_LARGE
            }
        }

        var start = top
        val fontSize = getTextSize(receiptSettings)
        val lineHeight = getLineHeight(receiptSettings)

        val bounds = Rect()
        paintZh!!.textSize = fontSize
        paintNum!!.textSize = fontSize

        // 绘制餐桌
        canvas.drawText(tableName, 0f, start, paintZh!!)

        // 绘制创建时间
        paintNum!!.getTextBounds(createdAt, 0, createdAt.length, bounds)
        // Numeric values end 4 px short of the right edge, unlike the Chinese staff name on the
        // next row.
        canvas.drawText(createdAt, (PAPER_WIDTH - bounds.width()) - 4f, start, paintNum!!)

        // The baseline advances after each row, so three rows add 3 × lineHeight. This is the 3 ×
        // topRestLineHeight in the height estimate.
        start += lineHeight
        canvas.drawText("点餐员", 0f, start, paintZh!!)
        paintZh!!.getTextBounds(staffName, 0, staffName.length, bounds)
        canvas.drawText(staffName, (PAPER_WIDTH - bounds.width()).toFloat(), start, paintZh!!)

        start += lineHeight
        canvas.drawText("订单号", 0f, start, paintZh!!)
        paintNum!!.getTextBounds(orderNo, 0, orderNo.length, bounds)
        canvas.drawText(orderNo, (PAPER_WIDTH - bounds.width()) - 4f, start, paintNum!!)

        start += lineHeight

        return start
    }

    /**
     * Mirror of drawTopRestZh for right-to-left reading: table name and labels are flush right,
     * while time, staff name and order number are flush left.
     */
    private fun drawTopRestUg(
        tableName: String, createdAt: String, staffName: String,
        orderNo: String, top: Float, canvas: Canvas, receiptSettings: ReceiptSetting): Float {

        fun getTextSize(receiptSettings: ReceiptSetting): Float{
            return when (receiptSettings.table_top_info_size) {
                1 -> FONT_SIZE_SMALL
                2 -> FONT_SIZE_NORMAL
                else -> FONT_SIZE_LARGE
            }
        }

        fun getLineHeight(receiptSettings: ReceiptSetting): Int{
            return when (receiptSettings.table_top_info_size) {
                1 -> LINE_HEIGHT_SMALL
                2 -> LINE_HEIGHT_NORMAL
                else -> LINE_HEIGHT_LARGE
            }
        }

        var start = top
        val fontSize = getTextSize(receiptSettings)
        val lineHeight = getLineHeight(receiptSettings)

        val bounds = Rect()
        paintUg!!.textSize = fontSize
        paintNum!!.textSize = fontSize

        // 绘制餐桌
        paintUg!!.getTextBounds(tableName, 0, tableName.length, bounds)
        canvas.drawText(tableName, (PAPER_WIDTH - bounds.width()).toFloat(), start, paintUg!!)

        // 绘制创建时间
        paintNum!!.getTextBounds(createdAt, 0, createdAt.length, bounds)
        canvas.drawText(createdAt, 0f, start, paintNum!!)

        start += lineHeight
        // The same Uyghur label is measured and drawn with identical paint settings, so its right
        // edge lands at x 370.
        paintUg!!.getTextBounds("تىزىملىغۇچى", 0, 11, bounds)
        canvas.drawText("تىزىملىغۇچى", (PAPER_WIDTH - bounds.width()).toFloat(), start, paintUg!!)
        canvas.drawText(staffName, 0f, start, paintUg!!)

        start += lineHeight
        paintUg!!.getTextBounds("زاكاز", 0, 5, bounds)
        canvas.drawText("زاكاز", (PAPER_WIDTH - bounds.width()).toFloat(), start, paintUg!!)
        // The order number uses the numeric paint while the label uses the Uyghur paint; both
        // share the baseline.
        canvas.drawText(orderNo, 0f, start, paintNum!!)

        start += lineHeight

        return start
    }

    /**
     * Five rows: both table names on one row, the Chinese staff row, the Uyghur staff row, the
     * order number, then the date alone. This gives the 5 × topRestLineHeight in
     * calculateBitmapHeightUgZh.
     */
    private fun drawTopRestUgZh(
        tableNameZh: String, tableNameUg: String, createdAt: String,
        staffNameZh: String, staffNameUg: String,
        orderNo: String, top: Float, canvas: Canvas, receiptSettings: ReceiptSetting): Float {

        fun getTextSize(receiptSettings: ReceiptSetting): Float{
            return when (receiptSettings.table_top_info_size) {
                1 -> FONT_SIZE_SMALL
                2 -> FONT_SIZE_NORMAL
                else -> FONT_SIZE_LARGE
            }
        }

        fun getLineHeight(receiptSettings: ReceiptSetting): Int{
            return when (receiptSettings.table_top_info_size) {
                1 -> LINE_HEIGHT_SMALL
                2 -> LINE_HEIGHT_NORMAL
                else -> LINE_HEIGHT_LARGE
            }
        }

        var start = top
        val fontSize = getTextSize(receiptSettings)
        val lineHeight = getLineHeight(receiptSettings)

        val bounds = Rect()
        paintUg!!.textSize = fontSize
        paintZh!!.textSize = fontSize
        paintNum!!.textSize = fontSize

        // 绘制餐桌
        canvas.drawText(tableNameZh, 0f, start, paintZh!!)
        paintUg!!.getTextBounds(tableNameUg, 0, tableNameUg.length, bounds)
        canvas.drawText(tableNameUg, (PAPER_WIDTH - bounds.width()).toFloat(), start, paintUg!!)

        start += lineHeight
        canvas.drawText("点餐员", 0f, start, paintZh!!)
        paintZh!!.getTextBounds(staffNameZh, 0, staffNameZh.length, bounds)
        canvas.drawText(staffNameZh, (PAPER_WIDTH - bounds.width()).toFloat(), start, paintZh!!)

        start += lineHeight
        paintUg!!.getTextBounds("تىزىملىغۇچى", 0, 11, bounds)
        canvas.drawText("تىزىملىغۇچى", (PAPER_WIDTH - bounds.width()).toFloat(), start, paintUg!!)
        canvas.drawText(staffNameUg, 0f, start, paintUg!!)

        start += lineHeight
        // The order number is prefixed with a literal label and a full-width colon, and drawn with
        // the numeric paint.
        canvas.drawText("NO：$orderNo", 0f, start, paintNum!!)

        // 绘制创建时间
        start += lineHeight
        canvas.drawText(createdAt, 0f, start, paintNum!!)

        start += lineHeight

        return start
    }

    /**
     * Draws the dashed rule centred at the given baseline and advances 30 px. It changes the
     * Chinese paint's size to FONT_SIZE_SMALL as a side effect.
     */
    private fun drawLineDashed(top: Float, canvas: Canvas): Float {
        var start = top

        paintZh!!.textSize = FONT_SIZE_SMALL
        val bounds = Rect()
        paintZh!!.getTextBounds(LINE_DASHED, 0, LINE_DASHED.length, bounds)
        val x = (PAPER_WIDTH - bounds.width()) / 2.0f

        canvas.drawText(LINE_DASHED, x, start, paintZh!!)

        start += LINE_HEIGHT_SMALL

        return start
    }


    /**
     * Same pattern as drawLineDashed with the cross-mark string.
     */
    private fun drawLineCross(top: Float, canvas: Canvas): Float {
        var start = top

        paintZh!!.textSize = FONT_SIZE_SMALL
        val bounds = Rect()

        paintZh!!.getTextBounds(LINE_CROSS, 0, LINE_CROSS.length, bounds)
        val x = (PAPER_WIDTH - bounds.width()) / 2.0f

        canvas.drawText(LINE_CROSS, x, start, paintZh!!)

        start += LINE_HEIGHT_SMALL

        return start
    }

    /**
     * Same pattern with the double rule. It also sets the Chinese paint to FONT_SIZE_SMALL, which
     * later steps reset before use.
     */
    private fun drawLineDouble(top: Float, canvas: Canvas): Float {
        var start = top

        paintZh!!.textSize = FONT_SIZE_SMALL
        val bounds = Rect()
        paintZh!!.getTextBounds(LINE_DOUBLE, 0, LINE_DOUBLE.length, bounds)
        val x = (PAPER_WIDTH - bounds.width()) / 2.0f

        canvas.drawText(LINE_DOUBLE, x, start, paintZh!!)

        start += LINE_HEIGHT_SMALL

        return start
    }


    /**
     * Blank or whitespace-only footer settings are dropped before drawing, so two empty footers
     * draw no text.
     */
    private fun drawTailZh(receiptSettings: ReceiptSetting, top: Float, canvas: Canvas): Float {
        val lines = listOf(receiptSettings.bar_tail_1_zh, receiptSettings.bar_tail_2_zh)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        return drawTailLines(lines, false, top, canvas, receiptSettings)
    }

    private fun drawTailUg(receiptSettings: ReceiptSetting, top: Float, canvas: Canvas): Float {
        val lines = listOf(receiptSettings.bar_tail_1_ug, receiptSettings.bar_tail_2_ug)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        return drawTailLines(lines, true, top, canvas, receiptSettings)
    }

    /**
     * Each line is drawn by its own drawTailLine call, so each non-empty one gets its own
     * font-size offset above it. calculateTailHeightUgZh counts it the same way.
     */
    private fun drawTailUgZh(receiptSettings: ReceiptSetting, top: Float, canvas: Canvas): Float {
        var start = top
        start = drawTailLine(receiptSettings.bar_tail_1_zh, false, start, canvas, receiptSettings)
        start = drawTailLine(receiptSettings.bar_tail_1_ug, true, start, canvas, receiptSettings)
        start = drawTailLine(receiptSettings.bar_tail_2_zh, false, start, canvas, receiptSettings)
        start = drawTailLine(receiptSettings.bar_tail_2_ug, true, start, canvas, receiptSettings)
        return start
    }

    /**
     * Skips a blank line without moving the baseline. Otherwise it draws the trimmed text as a
     * one-element footer block.
     */
    private fun drawTailLine(
        text: String,
        isUg: Boolean,
        top: Float,
        canvas: Canvas,
        receiptSettings: ReceiptSetting,
    ): Float {
        val line = text.trim()
        if (line.isEmpty()) return top

        return drawTailLines(listOf(line), isUg, top, canvas, receiptSettings)
    }

    /**
     * Draws footer text centred. Each source line is wrapped by splitTailLines using the capacity
     * for the chosen script. The font size, line height and capacity all follow bar_tail_size,
     * independent of the header sizes.
     */
    private fun drawTailLines(
        lines: List<String>,
        isUg: Boolean,
        top: Float,
        canvas: Canvas,
        receiptSettings: ReceiptSetting,
    ): Float {
        var start = top
        val fontSize = getTailFontSize(receiptSettings)
        val lineHeight = getTailLineHeight(receiptSettings)
        val lineCapacity = getTailLineCapacity(receiptSettings, isUg)
        val painter = if (isUg) paintUg!! else paintZh!!

        painter.textSize = fontSize
        val bounds = Rect()
        // Moves the baseline down one font size before the first line, even if the list turns out
        // to be empty.
        start += fontSize

        lines.forEach { sourceText ->
            splitTailLines(sourceText, lineCapacity, isUg).forEach { line ->
                painter.getTextBounds(line, 0, line.length, bounds)
                // Centred with integer division, as in the other centred steps.
                val x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
                canvas.drawText(line, x, start, painter)
                start += lineHeight
            }
        }

        return start
    }

    /**
     * Height of the Chinese footer block, using the same settings and wrapping as drawTailZh.
     */
    private fun calculateTailHeightZh(receiptSettings: ReceiptSetting): Float {
        return calculateTailHeight(
            listOf(receiptSettings.bar_tail_1_zh, receiptSettings.bar_tail_2_zh),
            false,
            receiptSettings,
        )
    }

    private fun calculateTailHeightUg(receiptSettings: ReceiptSetting): Float {
        return calculateTailHeight(
            listOf(receiptSettings.bar_tail_1_ug, receiptSettings.bar_tail_2_ug),
            true,
            receiptSettings,
        )
    }

    /**
     * Four separate blocks, each contributing its own font-size offset when non-empty, which
     * mirrors the four drawTailLine calls.
     */
    private fun calculateTailHeightUgZh(receiptSettings: ReceiptSetting): Float {
        return calculateTailHeight(listOf(receiptSettings.bar_tail_1_zh), false, receiptSettings) +
            calculateTailHeight(listOf(receiptSettings.bar_tail_1_ug), true, receiptSettings) +
            calculateTailHeight(listOf(receiptSettings.bar_tail_2_zh), false, receiptSettings) +
            calculateTailHeight(listOf(receiptSettings.bar_tail_2_ug), true, receiptSettings)
    }

    /**
     * Returns 0 when every line is blank, otherwise fontSize + lineCount × lineHeight. Example:
     * bar_tail_size 2 with two Chinese lines of 20 and 5 characters at capacity 14 gives 2 + 1 = 3
     * lines, so 24 + 3 × 34 = 126.
     */
    private fun calculateTailHeight(
        lines: List<String>,
        isUg: Boolean,
        receiptSettings: ReceiptSetting,
    ): Float {
        val validLines = lines.map { it.trim() }.filter { it.isNotEmpty() }
        if (validLines.isEmpty()) return 0f

        val lineCapacity = getTailLineCapacity(receiptSettings, isUg)
        val lineCount = validLines.sumOf { splitTailLines(it, lineCapacity, isUg).size }
        return getTailFontSize(receiptSettings) + lineCount * getTailLineHeight(receiptSettings)
    }

    /**
     * bar_tail_size 1 is SMALL and 2 is NORMAL; every other value is LARGE, so the footer never
     * uses XL.
     */
    private fun getTailFontSize(receiptSettings: ReceiptSetting): Float {
        return when (receiptSettings.bar_tail_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE
        }
    }

    private fun getTailLineHeight(receiptSettings: ReceiptSetting): Int {
        return when (receiptSettings.bar_tail_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
    }

    /**
     * The fallback capacity is LARGE, matching the LARGE font picked by getTailFontSize for the
     * same setting.
     */
    private fun getTailLineCapacity(receiptSettings: ReceiptSetting, isUg: Boolean): Int {
        return when (receiptSettings.bar_tail_size) {
            1 -> if (isUg) LINE_CAPACITY_SMALL_UG else LINE_CAPACITY_SMALL_ZH
            2 -> if (isUg) LINE_CAPACITY_NORMAL_UG else LINE_CAPACITY_NORMAL_ZH
            else -> if (isUg) LINE_CAPACITY_LARGE_UG else LINE_CAPACITY_LARGE_ZH
        }
    }

    /**
     * Returns no lines for blank text. Chinese text is cut into fixed-length pieces; Uyghur text
     * is wrapped on spaces.
     */
    private fun splitTailLines(text: String, lineCapacity: Int, isUg: Boolean): List<String> {
        if (text.isBlank()) return emptyList()
        // chunked keeps the remainder: 30 characters at capacity 14 become pieces of 14, 14 and 2.
        if (!isUg) return text.chunked(lineCapacity)

        val lines = mutableListOf<String>()
        var line = ""
        // Empty pieces from repeated spaces are discarded, so "a  b" wraps as two words.
        text.split(" ").filter { it.isNotEmpty() }.forEach { word ->
            if (line.length + word.length + 1 < lineCapacity) {
                line += (if (line.isEmpty()) "" else " ") + word
            } else {
                // Unlike the title wrap, an empty line is never emitted. A word longer than the
                // capacity stands alone on its own line.
                if (line.isNotEmpty()) lines += line
                line = word
            }
        }
        if (line.isNotEmpty()) lines += line
        return lines
    }

    /**
     * Chinese item list. Each item draws its name on one row, then unit price × quantity on the
     * left and the line total on the right. Each item takes 2.4 line heights, less 0.6 after the
     * last, as calculateBitmapHeightZh assumes.
     */
    private fun drawOrderDetailZh(orderDetails: List<OrderDetail>, top: Float, canvas: Canvas, receiptSettings: ReceiptSetting): Float {

        fun getTextSize(receiptSettings: ReceiptSetting): Float{
            return when (receiptSettings.table_order_info_size) {
                1 -> FONT_SIZE_SMALL
                2 -> FONT_SIZE_NORMAL
                else -> FONT_SIZE_LARGE
            }
        }

        fun getLineHeight(receiptSettings: ReceiptSetting): Int{
            return when (receiptSettings.table_order_info_size) {
                1 -> LINE_HEIGHT_SMALL
                2 -> LINE_HEIGHT_NORMAL
                else -> LINE_HEIGHT_LARGE
            }
        }

        var start = top
        val fontSize = getTextSize(receiptSettings)
        val lineHeight = getLineHeight(receiptSettings)

        val bounds = Rect()
        paintZh!!.textSize = fontSize
        paintNum!!.textSize = fontSize

        var qty: Number
        var total: Float
        orderDetails.forEach {
            canvas.drawText(it.food_name_zh, 0f, start, paintZh!!)

            start += lineHeight
            // Weighed items show their weight with a Kg suffix; all other items show the integer
            // quantity.
            canvas.drawText(
                "\u00a5${it.price} × ${(if(!it.food_is_particlable) it.food_quantity.toString() else "${it.food_weight}Kg")}",
                0f, start, paintNum!!)

            // Weighed items multiply by weight and counted items by quantity. For example, price
            // 12.5 × weight 1.2 prints 15.00.
            qty = (if(!it.food_is_particlable) it.food_quantity else it.food_weight)
            total = it.price * qty.toFloat()
            // String.format without a locale uses the device default, so the decimal separator
            // follows the device settings.
            val str = String.format("\u00a5%.2f", total)

            paintNum!!.getTextBounds(str, 0, str.length, bounds)
            canvas.drawText(str, (PAPER_WIDTH - bounds.width()).toFloat(), start, paintNum!!)

            // Adds 1.4 line heights after the price row, leaving a gap before the next item.
            start += lineHeight * 1.4f
        }
        // Removes the part of the last gap beyond one line height. With lineHeight 34 and 3 items
        // the block advances 3 × 81.6 − 20.4 = 224.4.
        start -= lineHeight * 0.6f

        return start
    }

    /**
     * Uyghur item list. The same rows as drawOrderDetailZh, with the Uyghur name right-aligned.
     */
    private fun drawOrderDetailUg(orderDetails: List<OrderDetail>, top: Float, canvas: Canvas, receiptSettings: ReceiptSetting): Float {

        fun getTextSize(receiptSettings: ReceiptSetting): Float{
            return when (receiptSettings.table_order_info_size) {
                1 -> FONT_SIZE_SMALL
                2 -> FONT_SIZE_NORMAL
                else -> FONT_SIZE_LARGE
            }
        }

        fun getLineHeight(receiptSettings: ReceiptSetting): Int{
            return when (receiptSettings.table_order_info_size) {
                1 -> LINE_HEIGHT_SMALL
                2 -> LINE_HEIGHT_NORMAL
                else -> LINE_HEIGHT_LARGE
            }
        }

        var start = top
        val fontSize = getTextSize(receiptSettings)
        val lineHeight = getLineHeight(receiptSettings)

        val bounds = Rect()
        paintUg!!.textSize = fontSize
        paintNum!!.textSize = fontSize

        var qty: Number
        var total: Float
        orderDetails.forEach {
            paintUg!!.getTextBounds(it.food_name_ug, 0, it.food_name_ug.length, bounds)
            canvas.drawText(it.food_name_ug, (PAPER_WIDTH - bounds.width()).toFloat(), start, paintUg!!)

            start += lineHeight
            canvas.drawText(
                "\u00a5${it.price} × ${(if(!it.food_is_particlable) it.food_quantity.toString() else "${it.food_weight}Kg")}",
                0f, start, paintNum!!)

            qty = (if(!it.food_is_particlable) it.food_quantity else it.food_weight)
            total = it.price * qty.toFloat()
            val str = String.format("\u00a5%.2f", total)

            paintNum!!.getTextBounds(str, 0, str.length, bounds)
            canvas.drawText(str, (PAPER_WIDTH - bounds.width()).toFloat(), start, paintNum!!)

            start += lineHeight * 1.4f
        }
        start -= lineHeight * 0.6f

        return start
    }

    /**
     * Bilingual item list: Chinese name on the left, Uyghur name right-aligned on the next row,
     * then the price row. This is 3.4 line heights per item, less 0.6 at the end.
     */
    private fun drawOrderDetailUgZh(orderDetails: List<OrderDetail>, top: Float, canvas: Canvas, receiptSettings: ReceiptSetting): Float {

        fun getTextSize(receiptSettings: ReceiptSetting): Float{
            return when (receiptSettings.table_order_info_size) {
                1 -> FONT_SIZE_SMALL
                2 -> FONT_SIZE_NORMAL
                else -> FONT_SIZE_LARGE
            }
        }

        fun getLineHeight(receiptSettings: ReceiptSetting): Int{
            return when (receiptSettings.table_order_info_size) {
                1 -> LINE_HEIGHT_SMALL
                2 -> LINE_HEIGHT_NORMAL
                else -> LINE_HEIGHT_LARGE
            }
        }

        var start = top
        val fontSize = getTextSize(receiptSettings)
        val lineHeight = getLineHeight(receiptSettings)

        val bounds = Rect()
        paintUg!!.textSize = fontSize
        paintZh!!.textSize = fontSize
        paintNum!!.textSize = fontSize

        var qty: Number
        var total: Float
        orderDetails.forEach {
            canvas.drawText(it.food_name_zh, 0f, start, paintZh!!)

            start += lineHeight
            paintUg!!.getTextBounds(it.food_name_ug, 0, it.food_name_ug.length, bounds)
            canvas.drawText(it.food_name_ug, (PAPER_WIDTH - bounds.width()).toFloat(), start, paintUg!!)

            start += lineHeight
            canvas.drawText(
                "\u00a5${it.price} × ${(if(!it.food_is_particlable) it.food_quantity.toString() else "${it.food_weight}Kg")}",
                0f, start, paintNum!!)

            qty = (if(!it.food_is_particlable) it.food_quantity else it.food_weight)
            total = it.price * qty.toFloat()
            val str = String.format("\u00a5%.2f", total)

            paintNum!!.getTextBounds(str, 0, str.length, bounds)
            canvas.drawText(str, (PAPER_WIDTH - bounds.width()).toFloat(), start, paintNum!!)

            start += lineHeight * 1.4f
        }
        start -= lineHeight * 0.6f

        return start
    }

    /**
     * Centres the order total in the numeric paint at XL size and advances LINE_HEIGHT_XL (48).
     */
    private fun drawTotalPrice(totalPrice: Double, top: Float, canvas: Canvas): Float {
        var start = top

        paintNum!!.textSize = FONT_SIZE_XL

        val bounds = Rect()
        val str = String.format("\u00a5%.2f", totalPrice)
        paintNum!!.getTextBounds(str, 0, str.length, bounds)
        val x = (PAPER_WIDTH - bounds.width()) / 2.0f

        // Drawn 15 px below the incoming baseline so the large digits clear the double rule above
        // them.
        canvas.drawText(str, x, start + 15, paintNum!!)

        start += LINE_HEIGHT_XL

        return start
    }

    /**
     * Draws nothing and returns the baseline unchanged for zero or negative amounts. Otherwise it
     * draws two centred rows, Chinese and then Uyghur, and advances 2 × 34 = 68.
     */
    private fun drawGiftDeduction(giftDeduction: Float, top: Float, canvas: Canvas): Float {
        if (giftDeduction <= 0f) {
            return top
        }

        var start = top
        val bounds = Rect()

        paintZh!!.textSize = FONT_SIZE_NORMAL
        val strZh = String.format("代金券抵扣 -\u00a5%.2f", giftDeduction)
        paintZh!!.getTextBounds(strZh, 0, strZh.length, bounds)
        // Drawn 17 px below each baseline, below the enlarged total above.
        canvas.drawText(strZh, (PAPER_WIDTH - bounds.width()) / 2.0f, start + 17, paintZh!!)

        start += LINE_HEIGHT_NORMAL
        paintUg!!.textSize = FONT_SIZE_NORMAL
        val strUg = String.format("ئىتىبار بىلىتى -\u00a5%.2f", giftDeduction)
        paintUg!!.getTextBounds(strUg, 0, strUg.length, bounds)
        canvas.drawText(strUg, (PAPER_WIDTH - bounds.width()) / 2.0f, start + 17, paintUg!!)

        start += LINE_HEIGHT_NORMAL

        return start
    }

    /**
     * Predicts the pixel height of getBimapZh by adding each step's advance plus fixed allowances.
     * The sum is truncated to Int. Keep it in step with every drawing change, since nothing
     * measures the canvas afterwards.
     */
    private fun calculateBitmapHeightZh(
        receiptSettings: ReceiptSetting,
        orderDetailsSize: Int,
        merchantNameLength: Int,
        giftDeduction: Float = 0f
    ): Int {
        var height = 0f

        // Title height
        val titleFontSize = when (receiptSettings.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL
        }
        val titleLineHeight = when (receiptSettings.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL
        }
        val titleLineCapacity = when (receiptSettings.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_ZH
            2 -> LINE_CAPACITY_LARGE_ZH
            else -> LINE_CAPACITY_XL_ZH
        }
        // Same chunk count as drawTitleZh: a 12-character name at capacity 10 gives 2 lines.
        val titleLineCount = ceil(merchantNameLength.toFloat() / titleLineCapacity.toFloat()).toInt()
        // With setting 3 and 2 lines: 34 + 48 + 2 × 48 = 178, matching the title's returned
        // offset.
        height += titleFontSize + titleLineHeight + titleLineCount * titleLineHeight

        // Status height
        height += 68

        // Top rest height
        val topRestLineHeight = when (receiptSettings.table_top_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        // Three header rows plus 30 px, which equals one LINE_HEIGHT_SMALL such as the dashed
        // rule's advance.
        height += 30 + 3 * topRestLineHeight

        // Order details height
        val orderDetailLineHeight = when (receiptSettings.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        // Mirrors the item loop: with NORMAL (34) and 2 items, 34 × 2.4 × 2 − 20.4 = 142.8.
        // Another 30 px is added for the double rule that follows.
        height += (orderDetailLineHeight * 2.4f * orderDetailsSize - 0.6f * orderDetailLineHeight) + 30

        // Total price height
        height += LINE_HEIGHT_XL

        // Gift deduction height
        if (giftDeduction > 0f) {
            // 68 is exactly the two LINE_HEIGHT_NORMAL rows that drawGiftDeduction adds when an
            // amount is positive.
            height += 68
        }

        height += 30

        // Tail height
        height += calculateTailHeightZh(receiptSettings)

        // Margin
        height += 60

        // toInt truncates toward zero, so a fractional sum such as 812.4 becomes 812.
        return height.toInt()
    }

    /**
     * Same as calculateBitmapHeightZh, except the title line count comes from re-running the
     * Uyghur word wrap.
     */
    private fun calculateBitmapHeightUg(
        receiptSettings: ReceiptSetting,
        orderDetailsSize: Int,
        merchantNameUg: String,
        giftDeduction: Float = 0f
    ): Int {
        var height = 0f

        // Title height
        val titleFontSize = when (receiptSettings.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL
        }
        val titleLineHeight = when (receiptSettings.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL
        }
        val titleLineCapacity = when (receiptSettings.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_UG
            2 -> LINE_CAPACITY_LARGE_UG
            else -> LINE_CAPACITY_XL_UG
        }
        var line = ""
        val lines = mutableListOf<String>()
        // Copies the drawTitleUg loop exactly, including its empty-line case, so the counted lines
        // equal the drawn lines.
        merchantNameUg.split(" ").forEach {
            if (line.length + it.length + 1 < titleLineCapacity) {
                line += (if (line.isEmpty()) "" else " ") + it
            } else {
                lines += line
                line = it
            }
        }
        if (line.isNotEmpty()) {
            lines += line
        }
        // Uses the wrapped line count in place of the chunk count in the Zh formula.
        height += titleFontSize + titleLineHeight + lines.size * titleLineHeight

        // Status height
        height += 68

        // Top rest height
        val topRestLineHeight = when (receiptSettings.table_top_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        height += 30 + 3 * topRestLineHeight

        // Order details height
        val orderDetailLineHeight = when (receiptSettings.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        height += (orderDetailLineHeight * 2.4f * orderDetailsSize - 0.6f * orderDetailLineHeight) + 30

        // Total price height
        height += LINE_HEIGHT_XL

        // Gift deduction height
        if (giftDeduction > 0f) {
            height += 68
        }

        height += 30

        // Tail height
        height += calculateTailHeightUg(receiptSettings)

        // Margin
        height += 60

        return height.toInt()
    }

    /**
     * Height of getBimapUgZh. Both title line counts share one line height, and the header uses
     * five rows.
     */
    private fun calculateBitmapHeightUgZh(
        receiptSettings: ReceiptSetting,
        orderDetailsSize: Int,
        merchantNameUg: String,
        merchantNameZh: String,
        giftDeduction: Float = 0f
    ): Int {
        var height = 0f

        // Title height
        val titleFontSize = when (receiptSettings.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL
        }
        val titleLineHeight = when (receiptSettings.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL
        }

        // Ug title line count
        val titleLineCapacityUg = when (receiptSettings.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_UG
            2 -> LINE_CAPACITY_LARGE_UG
            else -> LINE_CAPACITY_XL_UG
        }
        var line = ""
        val linesUg = mutableListOf<String>()
        merchantNameUg.split(" ").forEach {
            if (line.length + it.length + 1 < titleLineCapacityUg) {
                line += (if (line.isEmpty()) "" else " ") + it
            } else {
                linesUg += line
                line = it
            }
        }
        if (line.isNotEmpty()) {
            linesUg += line
        }

        // Zh title line count
        val titleLineCapacityZh = when (receiptSettings.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_ZH
            2 -> LINE_CAPACITY_LARGE_ZH
            else -> LINE_CAPACITY_XL_ZH
        }
        val titleLineCountZh = ceil(merchantNameZh.length.toFloat() / titleLineCapacityZh.toFloat()).toInt()

        // Example with setting 1: 24 + 2 × 34 + 34 + 1 × 34 = 160 for two Chinese lines and one
        // Uyghur line.
        height += titleFontSize + titleLineCountZh * titleLineHeight + titleLineHeight + linesUg.size * titleLineHeight

        // Status height
        height += 68

        // Top rest height
        val topRestLineHeight = when (receiptSettings.table_top_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        // Five header rows from drawTopRestUgZh plus the 30 px allowance.
        height += 30 + 5 * topRestLineHeight

        // Order details height
        val orderDetailLineHeight = when (receiptSettings.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        // 3.4 line heights per item because of the extra Uyghur name row in drawOrderDetailUgZh.
        height += (orderDetailLineHeight * 3.4f * orderDetailsSize - 0.6f * orderDetailLineHeight) + 30

        // Total price height
        height += LINE_HEIGHT_XL

        // Gift deduction height
        if (giftDeduction > 0f) {
            height += 68
        }

        height += 30

        // Tail height
        height += calculateTailHeightUgZh(receiptSettings)

        // Margin
        height += 60

        return height.toInt()
    }

    /**
     * Public entry point for the summary of several orders. Paint setup is the same as in
     * getBimap, so whichever entry point runs first fixes the typefaces.
     */
    fun getBatchSummaryBimap(
        orders: List<Order.WithBillAndDetails>,
        typefaceZh: Typeface,
        typefaceUg: Typeface,
        typefaceNum: Typeface
    ): Bitmap {
        if(paintZh == null || paintUg == null || paintNum == null){
            paintZh = Paint()
            paintZh?.typeface = typefaceZh
            paintZh?.isAntiAlias = true
            paintZh?.color = Color.BLACK
            paintZh?.isFakeBoldText = true

            paintUg = Paint()
            paintUg?.typeface = typefaceUg
            paintUg?.isAntiAlias = true
            paintUg?.color = Color.BLACK
            paintUg?.isFakeBoldText = true

            paintNum = Paint()
            paintNum?.typeface = typefaceNum
            paintNum?.isAntiAlias = true
            paintNum?.color = Color.BLACK
            paintNum?.isFakeBoldText = true
        }
        // The summary always uses the bilingual layout; no language choice is offered.
        return getBatchSummaryUgZh(orders)
    }

    /**
     * Lists each order's table name and total, then a grand total. Unlike the receipts, the height
     * is a fixed estimate based only on the order count.
     */
    private fun getBatchSummaryUgZh(orders: List<Order.WithBillAndDetails>): Bitmap {
        val rowHeight = 34
        // Five orders give 34 × 7 = 238 body pixels, then 238 + 480 = 718 in total. Each order row
        // advances LINE_HEIGHT_NORMAL, which equals rowHeight.
        val bodyHeight = rowHeight * (orders.size + 2) // table rows + line
        val totalHeight = bodyHeight + 480 // 表头和表尾的固定高度

        val bitmap = Bitmap.createBitmap(
            PAPER_WIDTH, // 容器宽度（像素）
            totalHeight, // 容器高度（像素）
            Bitmap.Config.ARGB_8888
        )

        // 创建 Canvas 并将其绑定到 Bitmap 上
        val canvas = Canvas(bitmap)

        // 默认白色背景
        canvas.drawColor(Color.WHITE)

        // The baseline starts at 0 and is pushed down by the title font size before the first
        // draw.
        var top = 0f

        // Title
        top += FONT_SIZE_XL
        paintZh!!.textSize = FONT_SIZE_XL
        val zhTitleBounds = Rect()
        val zhTitle = "批量结账汇总单"
        paintZh!!.getTextBounds(zhTitle, 0, zhTitle.length, zhTitleBounds)
        // Centred with float division, so odd widths give half-pixel x positions.
        canvas.drawText(zhTitle, (PAPER_WIDTH - zhTitleBounds.width()) / 2.0f, top, paintZh!!)

        // Subtitle
        top += 68
        paintUg!!.textSize = FONT_SIZE_LARGE
        val ugTitleBounds = Rect()
        // This header string is kept as Unicode escapes; it is drawn with the Uyghur paint and
        // centred like the title.
        val ugTitle = "\u062a\u0648\u067e \u06be\u06d0\u0633\u0627\u0628\u0627\u062a \u062e\u06c7\u0644\u0627\u0633\u0649\u0633\u0649"
        paintUg!!.getTextBounds(ugTitle, 0, ugTitle.length, ugTitleBounds)
        canvas.drawText(ugTitle, (PAPER_WIDTH - ugTitleBounds.width()) / 2.0f, top, paintUg!!)

        // Date
        top += LINE_HEIGHT_LARGE
        // Prints the current device time in the default locale, not any order's timestamp.
        val dateFont = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
        paintZh!!.textSize = FONT_SIZE_SMALL
        canvas.drawText(dateFont, 0f, top, paintZh!!)

        // 桌数，与日期同一行
        val merchantName = orders.size.toString() + "桌 / " + orders.size + " ئۈستەل"
        // The order count appears twice on the date row, each with a label in one language, drawn
        // together with the Uyghur paint and right-aligned.
        paintUg!!.textSize = FONT_SIZE_SMALL
        val merchantNameBounds = Rect()
        paintUg!!.getTextBounds(merchantName, 0, merchantName.length, merchantNameBounds)
        canvas.drawText(merchantName, (PAPER_WIDTH - merchantNameBounds.width()).toFloat(), top, paintUg!!)

        // Line
        top += LINE_HEIGHT_NORMAL
        // After the extra 34 px the dashed rule adds 30 more, so with no orders the double rule
        // follows directly.
        top = drawLineDashed(top, canvas)

        // Body
        var totalBatchPrice = 0.0
        // A missing Chinese table name prints as empty text, and a missing total counts as 0.0 in
        // both the row and the sum.
        orders.forEach { order ->
            val tableName = order.order.meta_info.table.name_zh ?: ""
            paintZh!!.textSize = FONT_SIZE_NORMAL
            canvas.drawText(tableName, 0f, top, paintZh!!)
            // Locale.US fixes the decimal point as '.', unlike the single receipts, which format
            // with the device locale.
            val price = "\u00a5" + String.format(Locale.US, "%.2f", order.order.total_price ?: 0.0)
            paintNum!!.textSize = FONT_SIZE_NORMAL
            val priceBounds = Rect()
            paintNum!!.getTextBounds(price, 0, price.length, priceBounds)
            canvas.drawText(price, (PAPER_WIDTH - priceBounds.width()).toFloat(), top, paintNum!!)

            // Sums as Double and rounds only when formatting, so 0.1 + 0.2 prints as 0.30.
            totalBatchPrice += order.order.total_price ?: 0.0

            top += LINE_HEIGHT_NORMAL
        }

        // Line
        top = drawLineDouble(top, canvas)

        // 合计
        paintZh!!.textSize = FONT_SIZE_LARGE
        // The Chinese total label is flush left and the Uyghur label starts at a quarter of the
        // width (92.5 px), both on the double rule's returned baseline.
        canvas.drawText("合计", 0f, top, paintZh!!)
        paintUg!!.textSize = FONT_SIZE_LARGE
        val totalUgBounds = Rect()
        paintUg!!.getTextBounds("\u062c\u06d5\u0645\u0626\u0649\u064a", 0, 6, totalUgBounds)
        // The measured bounds are not used for positioning; the x position is fixed at a quarter
        // of the paper width.
        canvas.drawText("\u062c\u06d5\u0645\u0626\u0649\u064a", PAPER_WIDTH / 4f, top, paintUg!!)

        // The grand total is drawn right-aligned at XL size on the same baseline as the labels.
        val totalPrice = "\u00a5" + String.format(Locale.US, "%.2f", totalBatchPrice)
        paintNum!!.textSize = FONT_SIZE_XL
        val totalPriceBounds = Rect()
        paintNum!!.getTextBounds(totalPrice, 0, totalPrice.length, totalPriceBounds)
        canvas.drawText(totalPrice, (PAPER_WIDTH - totalPriceBounds.width()).toFloat(), top, paintNum!!)

        // Line
        top += LINE_HEIGHT_XL
        // The closing rule is the last thing drawn, so its returned baseline is not kept.
        drawLineDashed(top, canvas)

        // Returns the bitmap with any space below the closing rule left white.
        return bitmap
    }
}
