/*
 * Renders a restaurant order receipt, or a summary of several orders, as a 576-pixel-wide
 * black-on-white bitmap by drawing text lines onto a Canvas. Each entry point first builds three
 * shared Paint objects if they do not exist yet. For a single order it then picks the zh, ug or
 * combined layout. That layout sizes the bitmap by adding up the height of every section in
 * advance, and then calls the section drawers in a fixed order. Each drawer takes the current
 * baseline y and returns the next one, so the height calculations must add the same amounts the
 * drawers advance.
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
 * Stateless apart from the three Paint fields, which every drawer reuses and resizes. Callers must
 * reach the private drawers only through getBimap or getBatchSummaryBimap, which create those
 * paints first; otherwise the `!!` reads throw.
 */
object ReceiptImage80Utils {

    // 纸张宽度 (像素)
    private const val PAPER_WIDTH = 576

    // 定义字体大小
    private const val FONT_SIZE_NORMAL = 28f
    /**
     * The title uses the NORMAL, LARGE and XL sizes for settings 1, 2 and 3. The top info, order
     * lines and tail use the SMALL, NORMAL and LARGE sizes.
     */
    private const val FONT_SIZE_LARGE = 34f
    private const val FONT_SIZE_XL = 42f
    private const val FONT_SIZE_SMALL = 24f

    // 行高
    private const val LINE_HEIGHT_NORMAL = 42
    /**
     * Each line height pairs with the font size of the same name. The height calculations add
     * these values in whole steps, so a change here must hold in both the drawers and the
     * calculate* functions.
     */
    private const val LINE_HEIGHT_LARGE = 50
    private const val LINE_HEIGHT_XL = 60
    private const val LINE_HEIGHT_SMALL = 36

    // 单行字符容量参数
    private const val LINE_CAPACITY_NORMAL_ZH = 24
    /**
     * These are counts of String.length units per line, not pixels. The zh values cut text into
     * fixed-size chunks, so a 40-character name at XL (17) becomes lines of 17, 17 and 6.
     */
    private const val LINE_CAPACITY_LARGE_ZH = 20
    private const val LINE_CAPACITY_XL_ZH = 17
    private const val LINE_CAPACITY_SMALL_ZH = 28

    /**
     * The ug values limit word-wrapped lines: a word joins the current line only while current
     * length + word length + 1 stays strictly below the capacity.
     */
    private const val LINE_CAPACITY_NORMAL_UG = 56
    private const val LINE_CAPACITY_LARGE_UG = 47
    private const val LINE_CAPACITY_XL_UG = 38
    private const val LINE_CAPACITY_SMALL_UG = 66

    // 分隔线
    private const val LINE_CROSS = "\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7"
    /**
     * These 80-character rules are drawn at FONT_SIZE_SMALL and centred using their measured
     * width. Each one moves the baseline down by 36, which equals LINE_HEIGHT_SMALL as added by
     * the height calculations.
     */
    private const val LINE_DASHED = "--------------------------------------------------------------------------------"
    private const val LINE_DOUBLE = "================================================================================"

    /**
     * These paints are null until the first getBimap or getBatchSummaryBimap call and are kept for
     * later calls. textSize is mutable shared state, so every drawer sets the size it needs before
     * measuring or drawing.
     */
    private var paintZh: Paint? = null
    private var paintUg: Paint? = null
    private var paintNum: Paint? = null

    /**
     * Entry point for one order. It makes sure the paints exist, reads the merchant and staff from
     * LocalSettingUtils, and returns a fully drawn bitmap for the layout chosen by lang.
     */
    fun getBimap(
        order: Order.WithBillAndDetails, lang: String, typefaceZh: Typeface,
        typefaceUg: Typeface,
        typefaceNum: Typeface,
    ): Bitmap {

        // The paints are built only when any one is missing. Once they exist, the typeface
        // arguments of later calls are not applied to them.
        if (paintZh == null || paintUg == null || paintNum == null) {
            paintZh = Paint().apply {
                typeface = typefaceZh
                isAntiAlias = true
                color = Color.BLACK
                // Fake bold thickens strokes in software, so all three paints draw heavier text
                // with whatever typeface they were given.
                isFakeBoldText = true
            }
            paintUg = Paint().apply {
                typeface = typefaceUg
                isAntiAlias = true
                color = Color.BLACK
                isFakeBoldText = true
            }
            paintNum = Paint().apply {
                typeface = typefaceNum
                isAntiAlias = true
                color = Color.BLACK
                isFakeBoldText = true
            }

        }

        // Both values are read for every call. The merchant gives the title names; the staff's
        // merchant_id is stripped out of the order number below.
        val merchant = LocalSettingUtils.getMerchantInfo()
        val staff = LocalSettingUtils.getStaffInfo()
        // "zh" and "ug" give single-script receipts. Any other value, including an empty one,
        // falls through to the combined layout.
        return when (lang) {
            "zh" -> getBimapZh(order, merchant, staff)
            "ug" -> getBimapUg(order, merchant, staff)
            else -> getBimapUgZh(order, merchant, staff)
        }
    }

    /**
     * Draws title, status, dashed rule, top info, double rule, items, double rule, total, optional
     * gift rows, dashed rule and tail, in that order. calculateBitmapHeightZh adds one term per
     * step in the same order, so adding a section here needs a matching term there.
     */
    private fun getBimapZh(
        order: Order.WithBillAndDetails, merchant: Merchant, staff: Staff
    ): Bitmap {
        val receiptSetting = LocalSettingUtils.getReceiptSetting()
        // When there is no bill or customer_gift is null this becomes 0, so drawGiftDeduction
        // draws nothing and the height adds nothing for the gift.
        val customerGift = order.bill?.customer_gift ?: 0f
        // The height is fixed before drawing starts. Anything drawn below it falls outside the
        // bitmap.
        val bitmapHeight = calculateBitmapHeightZh(
            receiptSetting,
            order.details.size,
            merchant.name_zh.length,
            customerGift
        )
        // A new ARGB_8888 bitmap starts fully transparent, so the white fill on the next lines is
        // what gives the receipt its paper background.
        val bitmap = Bitmap.createBitmap(PAPER_WIDTH, bitmapHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        // drawY holds the text baseline of the next row. Each drawer returns the baseline where
        // the following section starts.
        var drawY = 0f

        drawY = drawTitleZh(merchant.name_zh, drawY, canvas, receiptSetting)
        drawY = drawStatusZh(order.order.status, drawY, canvas)
        drawY = drawLineDashed(drawY, canvas)


        // table.name_zh is read with `!!`, so a missing name throws. removePrefix removes the
        // merchant id's digits from the start of order_no: with id 105, "10500042" prints as
        // "00042".
        drawY = drawTopRestZh(
            order.order.meta_info.table.name_zh!!,
            MyTimeUtils.reformatDateTime(order.order.created_at, "MM-dd HH:mm"),
            order.order.meta_info.staff.name_zh,
            order.order.order_no.removePrefix(staff.merchant_id.toString()),
            drawY,
            canvas,
            receiptSetting
        )
        drawY = drawLineDouble(drawY, canvas)

        drawY = drawOrderDetailZh(order.details, drawY, canvas, receiptSetting)
        drawY = drawLineDouble(drawY, canvas)

        // total_price is also read with `!!`; drawTotalPrice formats it to two decimals and
        // centres it.
        drawY = drawTotalPrice(order.order.total_price!!, drawY, canvas)
        drawY = drawGiftDeduction(customerGift, drawY, canvas)
        drawY = drawLineDashed(drawY, canvas)
        // The tail's returned baseline is not used because nothing is drawn after it.
        drawTailZh(receiptSetting, drawY, canvas)
        return bitmap
    }

    /**
     * Same section order as getBimapZh, but uses the ug names and paint. The title height is
     * counted by the same word-wrap loop used in drawTitleUg, rather than by a character count.
     */
    private fun getBimapUg(
        order: Order.WithBillAndDetails, merchant: Merchant, staff: Staff
    ): Bitmap {
        val receiptSetting = LocalSettingUtils.getReceiptSetting()
        val customerGift = order.bill?.customer_gift ?: 0f
        val bitmapHeight = calculateBitmapHeightUg(
            receiptSetting,
            order.details.size,
            merchant.name_ug,
            customerGift
        )
        val bitmap = Bitmap.createBitmap(PAPER_WIDTH, bitmapHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        var drawY = 0f

        drawY = drawTitleUg(merchant.name_ug, drawY, canvas, receiptSetting)
        drawY = drawStatusUg(order.order.status, drawY, canvas)
        drawY = drawLineDashed(drawY, canvas)

        drawY = drawTopRestUg(
            order.order.meta_info.table.name_ug!!,
            MyTimeUtils.reformatDateTime(order.order.created_at, "MM-dd HH:mm"),
            order.order.meta_info.staff.name_ug,
            order.order.order_no.removePrefix(staff.merchant_id.toString()),
            drawY,
            canvas,
            receiptSetting
        )
        drawY = drawLineDouble(drawY, canvas)

        drawY = drawOrderDetailUg(order.details, drawY, canvas, receiptSetting)
        drawY = drawLineDouble(drawY, canvas)

        drawY = drawTotalPrice(order.order.total_price!!, drawY, canvas)
        drawY = drawGiftDeduction(customerGift, drawY, canvas)
        drawY = drawLineDashed(drawY, canvas)
        drawTailUg(receiptSetting, drawY, canvas)
        return bitmap
    }

    /**
     * The combined layout draws both scripts in every section. Its dates include the year, its top
     * block has five rows instead of three, and each item takes three rows.
     * calculateBitmapHeightUgZh accounts for all of these.
     */
    private fun getBimapUgZh(
        order: Order.WithBillAndDetails, merchant: Merchant, staff: Staff
    ): Bitmap {
        val receiptSetting = LocalSettingUtils.getReceiptSetting()
        val customerGift = order.bill?.customer_gift ?: 0f
        val bitmapHeight = calculateBitmapHeightUgZh(
            receiptSetting,
            order.details.size,
            merchant.name_ug, merchant.name_zh, customerGift
        )
        val bitmap = Bitmap.createBitmap(PAPER_WIDTH, bitmapHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        var drawY = 0f

        drawY =
            drawTitleUgZh(merchant.name_zh, merchant.name_ug, drawY, canvas, receiptSetting)
        drawY = drawStatusUgZh(order.order.status, drawY, canvas)
        drawY = drawLineDashed(drawY, canvas)

        // Both table names are read with `!!`. The order number is stripped of the merchant id in
        // the same way as in the single-script layouts.
        drawY = drawTopRestUgZh(
            order.order.meta_info.table.name_zh!!,
            order.order.meta_info.table.name_ug!!,
            MyTimeUtils.reformatDateTime(order.order.created_at, "yyyy-MM-dd HH:mm"),
            order.order.meta_info.staff.name_zh,
            order.order.meta_info.staff.name_ug,
            order.order.order_no.removePrefix(staff.merchant_id.toString()),
            drawY,
            canvas,
            receiptSetting
        )
        drawY = drawLineDouble(drawY, canvas)

        // Every item here takes three rows: zh name, ug name, then the quantity and price line.
        drawY = drawOrderDetailUgZh(order.details, drawY, canvas, receiptSetting)
        drawY = drawLineDouble(drawY, canvas)

        drawY = drawTotalPrice(order.order.total_price!!, drawY, canvas)
        drawY = drawGiftDeduction(customerGift, drawY, canvas)
        drawY = drawLineDashed(drawY, canvas)
        drawTailUgZh(receiptSetting, drawY, canvas)
        return bitmap
    }


    /**
     * Puts the zh status at the left edge and the ug status right-aligned on the same baseline.
     * Any status that is neither UNPAID nor PAID shows the fallback text.
     */
    private fun drawStatusUgZh(status: Int, y: Float, canvas: Canvas): Float {
        val txtZh = when (status) {
            OrderStatus.UNPAID.value -> "未付款"
            OrderStatus.PAID.value -> "已付款"
            else -> "未知"
        }
        val txtUg = when (status) {
            OrderStatus.UNPAID.value -> "پۇل تۆلەنمىگەن"
            OrderStatus.PAID.value -> "پۇل تۆلەنگەن"
            else -> "نامەلۇم"
        }
        var drawY = y
        paintZh!!.textSize = FONT_SIZE_LARGE
        val boundsZh = Rect()
        paintZh!!.getTextBounds(txtZh, 0, txtZh.length, boundsZh)
        val xZh = 0F
        canvas.drawText(txtZh, xZh, drawY, paintZh!!)

        paintUg!!.textSize = FONT_SIZE_LARGE
        val boundsUg = Rect()
        paintUg!!.getTextBounds(txtUg, 0, txtUg.length, boundsUg)
        // Right alignment uses the tight ink width from getTextBounds, so the last glyph ends near
        // x = 576.
        val xUg = PAPER_WIDTH - boundsUg.width().toFloat()
        canvas.drawText(txtUg, xUg, drawY, paintUg!!)
        // The status advances by the font size (34), not by a line height. The height calculations
        // reserve a fixed 84 for this row.
        drawY += FONT_SIZE_LARGE
        return drawY
    }

    /**
     * Draws one centred zh status line using the same status-to-text mapping as the combined
     * version.
     */
    private fun drawStatusZh(status: Int, y: Float, canvas: Canvas): Float {
        val txtZh = when (status) {
            OrderStatus.UNPAID.value -> "未付款"
            OrderStatus.PAID.value -> "已付款"
            else -> "未知"
        }
        var drawY = y
        paintZh!!.textSize = FONT_SIZE_LARGE
        val bounds = Rect()
        paintZh!!.getTextBounds(txtZh, 0, txtZh.length, bounds)
        // Integer division rounds the centring offset down to a whole pixel before it becomes a
        // Float.
        val x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
        canvas.drawText(txtZh, x, drawY, paintZh!!)
        drawY += FONT_SIZE_LARGE
        return drawY
    }

    /**
     * Centred ug counterpart of drawStatusZh. It also advances by FONT_SIZE_LARGE.
     */
    private fun drawStatusUg(status: Int, y: Float, canvas: Canvas): Float {
        val txtUg = when (status) {
            OrderStatus.UNPAID.value -> "پۇل تۆلەنمىگەن"
            OrderStatus.PAID.value -> "پۇل تۆلەنگەن"
            else -> "نامەلۇم"
        }
        var drawY = y
        paintUg!!.textSize = FONT_SIZE_LARGE
        val bounds = Rect()
        paintUg!!.getTextBounds(txtUg, 0, txtUg.length, bounds)
        val x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
        canvas.drawText(txtUg, x, drawY, paintUg!!)
        drawY += FONT_SIZE_LARGE
        return drawY
    }

    /**
     * Centres the merchant name in fixed-length chunks. The chunk length depends on
     * table_top_info_size.
     */
    private fun drawTitleZh(txt: String, y: Float, canvas: Canvas, receiptSetting: ReceiptSetting): Float {
        // Settings 1 and 2 pick normal and large. Every other value, including 0 or anything out
        // of range, falls to the XL size, as the existing comment on the else branch says.
        val size: Float = when (receiptSetting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL // 默认为 3
        }
        val lineHeight: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL // 默认为 3
        }
        val lineCapacity: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_ZH
            2 -> LINE_CAPACITY_LARGE_ZH
            else -> LINE_CAPACITY_XL_ZH // 默认为 3
        }
        var drawY = y
        var remainingLength = txt.length
        // The first baseline moves down by the font size so the first title row sits inside the
        // bitmap and is not cut at y = 0.
        drawY += size
        val bounds = Rect()
        paintZh!!.textSize = size
        // For example, a 30-character name at setting 2 (capacity 20) gives ceil(1.5) = 2 lines.
        // An empty name gives 0 lines and only the spacing is added.
        val lineCount = ceil(txt.length / lineCapacity.toFloat()).toInt()
        for (i in 0 until lineCount) {
            val lineLength = if (remainingLength >= lineCapacity) {
                lineCapacity
            } else {
                remainingLength
            }
            // Chunk i covers [i*cap, i*cap + lineLength). lineLength is the full capacity until
            // fewer characters remain, so the last chunk ends exactly at txt.length.
            val lineText = txt.substring(i * lineCapacity, i * lineCapacity + lineLength)
            paintZh!!.getTextBounds(lineText, 0, lineText.length, bounds)
            val x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
            canvas.drawText(lineText, x, drawY, paintZh!!)
            drawY += lineHeight
            remainingLength -= lineLength
        }
        // One extra line height of blank space separates the title from the status. The height
        // formula counts it as the "+ lineHeight1" term.
        drawY += lineHeight
        return drawY
    }

    /**
     * Word-wraps the name on single spaces instead of cutting it at a fixed length, then centres
     * each wrapped line.
     */
    private fun drawTitleUg(txt: String, y: Float, canvas: Canvas, receiptSetting: ReceiptSetting): Float {
        val size: Float = when (receiptSetting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL // 默认为 3
        }
        val lineHeight: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL // 默认为 3
        }
        val lineCapacity: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_UG
            2 -> LINE_CAPACITY_LARGE_UG
            else -> LINE_CAPACITY_XL_UG // 默认为 3
        }
        var drawY = y
        drawY += size
        val bounds = Rect()
        paintUg!!.textSize = size
        val lines = mutableListOf<String>()
        var currentLine = ""
        // Example at XL (capacity 38): with a current line of 30 characters, a 7-character word
        // gives 30 + 7 + 1 = 38, which is not below 38. The current line is stored and the word
        // starts a new line.
        txt.split(" ").forEach { txt ->
            if ((currentLine.length + txt.length + 1) < lineCapacity) {
                currentLine += if (currentLine.isEmpty())
                    "" + txt else " " + txt
            } else {
                lines.add(currentLine)
                currentLine = txt
            }
        }
        // The loop stores a line only when the next word fails to fit, so this flush is what keeps
        // the last line.
        if (currentLine.isNotEmpty()) {
            lines.add(currentLine)
        }

        lines.forEach { line ->
            paintUg!!.getTextBounds(line, 0, line.length, bounds)
            val x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
            canvas.drawText(line, x, drawY, paintUg!!)
            drawY += lineHeight
        }
        drawY += lineHeight
        return drawY
    }

    /**
     * Stacks the zh title chunks and then the wrapped ug title lines under one leading font-size
     * offset and one trailing blank line. calculateBitmapHeightUgZh adds both line counts times
     * lineHeight1, plus one size1 and one extra lineHeight1.
     */
    private fun drawTitleUgZh(
        txtZh: String, txtUg: String, y: Float, canvas: Canvas, receiptSetting: ReceiptSetting
    ): Float {
        val size: Float = when (receiptSetting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL // 默认为 3
        }
        val lineHeight: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL // 默认为 3
        }
        val lineCapacityZh: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_ZH
            2 -> LINE_CAPACITY_LARGE_ZH
            else -> LINE_CAPACITY_XL_ZH // 默认为 3
        }
        val lineCapacityUg: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_UG
            2 -> LINE_CAPACITY_LARGE_UG
            else -> LINE_CAPACITY_XL_UG // 默认为 3
        }
        var drawY = y
        var remainingLengthZh = txtZh.length
        drawY += size
        val bounds = Rect()
        paintZh!!.textSize = size
        val lineCount = ceil(txtZh.length / lineCapacityZh.toFloat()).toInt()
        for (i in 0 until lineCount) {
            val lineLength = if (remainingLengthZh >= lineCapacityZh) {
                lineCapacityZh
            } else {
                remainingLengthZh
            }
            val lineText =
                txtZh.substring(i * lineCapacityZh, i * lineCapacityZh + lineLength)
            paintZh!!.getTextBounds(lineText, 0, lineText.length, bounds)
            val x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
            canvas.drawText(lineText, x, drawY, paintZh!!)
            drawY += lineHeight
            remainingLengthZh -= lineLength
        }

        val lines = mutableListOf<String>()
        var currentLine = ""
        txtUg.split(" ").forEach { txt ->
            if (currentLine.length + txt.length + 1 < lineCapacityUg) {
                currentLine += if (currentLine.isEmpty())
                    "" + txt else " " + txt
            } else {
                lines.add(currentLine)
                currentLine = txt
            }
        }
        if (currentLine.isNotEmpty()) {
            lines.add(currentLine)
        }
        // paintUg is resized here because the zh loop above only set paintZh.
        paintUg!!.textSize = size
        lines.forEach { line ->
            paintUg!!.getTextBounds(line, 0, line.length, bounds)
            val x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
            canvas.drawText(line, x, drawY, paintUg!!)
            drawY += lineHeight
        }
        drawY += lineHeight
        return drawY
    }

    /**
     * Draws three rows, each one step smaller than the title: table name and time, a fixed label
     * and staff name, and a fixed label and order number. Labels and names sit at the left and
     * values are right-aligned. This matches "lineHeight2 * 3" in calculateBitmapHeightZh.
     */
    private fun drawTopRestZh(
        tableNameZh: String,
        datetime: String,
        staffNameZh: String,
        orderNo: String,
        y: Float, canvas: Canvas, receiptSetting: ReceiptSetting
    ): Float {
        val textSize: Float = when (receiptSetting.table_top_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE // 默认为 3
        }
        val lineHeight: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE // 默认为 3
        }
        var drawY = y
        val bounds = Rect()
        paintZh!!.textSize = textSize
        paintNum!!.textSize = textSize
        val xTable = 0F
        // No offset is added before the first row, so it uses the baseline left by the dashed
        // rule, which already moved down by 36.
        canvas.drawText(tableNameZh, xTable, drawY, paintZh!!)

        paintNum!!.getTextBounds(datetime, 0, datetime.length, bounds)
        // The number-font values on the right are pulled in by 4 extra pixels from the edge, while
        // the staff name on the next row is not.
        val xTime = PAPER_WIDTH - bounds.width().toFloat() - 4
        canvas.drawText(datetime, xTime, drawY, paintNum!!)

        drawY += lineHeight


        val xStaff = 0F
        // The fixed label stays at x = 0 while the staff name is right-aligned on the same
        // baseline.
        canvas.drawText("点餐员", xStaff, drawY, paintZh!!)
        paintZh!!.getTextBounds(staffNameZh, 0, staffNameZh.length, bounds)

        val xStaffName = PAPER_WIDTH - bounds.width().toFloat()
        canvas.drawText(staffNameZh, xStaffName, drawY, paintZh!!)
        drawY += lineHeight


        val xOrderNo = 0F
        canvas.drawText("订单号", xOrderNo, drawY, paintZh!!)
        paintNum!!.getTextBounds(orderNo, 0, orderNo.length, bounds)

        val xOrderNoNum = PAPER_WIDTH - bounds.width().toFloat() - 4
        canvas.drawText(orderNo, xOrderNoNum, drawY, paintNum!!)
        drawY += lineHeight

        return drawY
    }

    /**
     * Mirror of drawTopRestZh: the table name and the two fixed ug labels are right-aligned, and
     * the time, staff name and order number start at x = 0. It draws three rows.
     */
    private fun drawTopRestUg(
        tableNameUg: String,
        datetime: String,
        staffNameUg: String,
        orderNo: String,
        y: Float, canvas: Canvas, receiptSetting: ReceiptSetting
    ): Float {
        val textSize: Float = when (receiptSetting.table_top_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE // 默认为 3
        }
        val lineHeight: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE // 默认为 3
        }
        var drawY = y
        val bounds = Rect()

        paintUg!!.textSize = textSize
        paintNum!!.textSize = textSize
        paintUg!!.getTextBounds(tableNameUg, 0, tableNameUg.length, bounds)
        // bounds is reused for each measurement, so each x must be computed right after its own
        // getTextBounds call.
        val xTable = PAPER_WIDTH - bounds.width().toFloat()
        canvas.drawText(tableNameUg, xTable, drawY, paintUg!!)


        paintNum!!.getTextBounds(datetime, 0, datetime.length, bounds)
        val xTime = 0f
        canvas.drawText(datetime, xTime, drawY, paintNum!!)
        drawY += lineHeight


        val txtStaffUg = "تىزىملىغۇچى"
        paintUg!!.getTextBounds(txtStaffUg, 0, txtStaffUg.length, bounds)
        val xStaffUg = PAPER_WIDTH - bounds.width().toFloat()
        canvas.drawText(txtStaffUg, xStaffUg, drawY, paintUg!!)

        val xStaff = 0F
        canvas.drawText(staffNameUg, xStaff, drawY, paintUg!!)
        drawY += lineHeight

        val txtOrderNoUg = "زاكاز"
        paintUg!!.getTextBounds(txtOrderNoUg, 0, txtOrderNoUg.length, bounds)
        val xOrderNoUg = PAPER_WIDTH - bounds.width().toFloat()
        canvas.drawText(txtOrderNoUg, xOrderNoUg, drawY, paintUg!!)

        val xOrderNo = 0F
        canvas.drawText(orderNo, xOrderNo, drawY, paintNum!!)
        drawY += lineHeight

        return drawY
    }

    /**
     * Draws five rows: both table names, zh label with zh staff name, ug label with ug staff name,
     * the prefixed order number, and the datetime. This is why calculateBitmapHeightUgZh adds
     * lineHeight2 * 5.
     */
    private fun drawTopRestUgZh(
        tableNameZh: String,
        tableNameUg: String,
        datetime: String,
        staffNameZh: String,
        staffNameUg: String,
        orderNo: String,
        y: Float, canvas: Canvas, receiptSetting: ReceiptSetting
    ): Float {
        val textSize: Float = when (receiptSetting.table_top_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE // 默认为 3
        }
        val lineHeight: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE // 默认为 3
        }
        var drawY = y
        val bounds = Rect()

        paintUg!!.textSize = textSize
        paintZh!!.textSize = textSize
        paintNum!!.textSize = textSize

        val xTableZh = 0F
        canvas.drawText(tableNameZh, xTableZh, drawY, paintZh!!)
        paintUg!!.getTextBounds(tableNameUg, 0, tableNameUg.length, bounds)
        val xTableUg = PAPER_WIDTH - bounds.width().toFloat()
        canvas.drawText(tableNameUg, xTableUg, drawY, paintUg!!)
        drawY += lineHeight

        val xStaffZh = 0F
        canvas.drawText("点餐员", xStaffZh, drawY, paintZh!!)
        paintZh!!.getTextBounds(staffNameZh, 0, staffNameZh.length, bounds)
        val xStaffNameZh = PAPER_WIDTH - bounds.width().toFloat()
        canvas.drawText(staffNameZh, xStaffNameZh, drawY, paintZh!!)
        drawY += lineHeight


        val txtStaffUg = "تىزىملىغۇچى"
        paintUg!!.getTextBounds(txtStaffUg, 0, txtStaffUg.length, bounds)
        val xStaffUg = PAPER_WIDTH - bounds.width().toFloat()
        canvas.drawText(txtStaffUg, xStaffUg, drawY, paintUg!!)

        val xStaffNameUg = 0f
        canvas.drawText(staffNameUg, xStaffNameUg, drawY, paintUg!!)
        drawY += lineHeight


        val xOrderNoTips = 0F
        canvas.drawText("NO\uff1a$orderNo", xOrderNoTips, drawY, paintNum!!)
        drawY += lineHeight


        val xAtTime = 0F
        // In this layout the datetime gets its own row instead of sharing the table-name row.
        canvas.drawText(datetime, xAtTime, drawY, paintNum!!)
        drawY += lineHeight

        return drawY
    }

    /**
     * Draws the dashed rule centred at y. It shares its advance with drawLineDouble.
     */
    private fun drawLineDashed(y: Float, canvas: Canvas): Float {
        var drawY = y
        val txt = LINE_DASHED
        paintZh!!.textSize = FONT_SIZE_SMALL
        val bounds = Rect()
        paintZh!!.getTextBounds(txt, 0, txt.length, bounds)
        val x = (PAPER_WIDTH - bounds.width()) / 2f
        canvas.drawText(txt, x, drawY, paintZh!!)
        // The advance is 24 + 12 = 36, which equals LINE_HEIGHT_SMALL. The height formulas add
        // that constant once for each rule.
        drawY += FONT_SIZE_SMALL + 12 // 12 为行间距
        return drawY
    }

    private fun drawLineCross(y: Float, canvas: Canvas): Float {
        var drawY = y
        val txt = LINE_CROSS
        paintZh!!.textSize = FONT_SIZE_SMALL
        val bounds = Rect()
        paintZh!!.getTextBounds(txt, 0, txt.length, bounds)
        val x = (PAPER_WIDTH - bounds.width()) / 2f
        canvas.drawText(txt, x, drawY, paintZh!!)
        drawY += FONT_SIZE_SMALL + 12 // 12 为行间距
        return drawY
    }

    /**
     * Same measuring and advance as drawLineDashed, using the "=" rule. It separates the top info,
     * the items and the total.
     */
    private fun drawLineDouble(y: Float, canvas: Canvas): Float {
        var drawY = y
        val txt = LINE_DOUBLE
        paintZh!!.textSize = FONT_SIZE_SMALL
        val bounds = Rect()
        paintZh!!.getTextBounds(txt, 0, txt.length, bounds)
        val x = (PAPER_WIDTH - bounds.width()) / 2f
        canvas.drawText(txt, x, drawY, paintZh!!)
        drawY += FONT_SIZE_SMALL + 12 // 12 为行间距
        return drawY
    }

    /**
     * Trims both zh tail texts and drops blank ones, then draws what is left as one block.
     */
    private fun drawTailZh(receiptSetting: ReceiptSetting, y: Float, canvas: Canvas): Float {
        return drawTailLines(
            listOf(receiptSetting.bar_tail_1_zh, receiptSetting.bar_tail_2_zh)
                .map { it.trim() }
                .filter { it.isNotEmpty() },
            isUg = false,
            y = y,
            canvas = canvas,
            receiptSetting = receiptSetting
        )
    }

    private fun drawTailUg(receiptSetting: ReceiptSetting, y: Float, canvas: Canvas): Float {
        return drawTailLines(
            listOf(receiptSetting.bar_tail_1_ug, receiptSetting.bar_tail_2_ug)
                .map { it.trim() }
                .filter { it.isNotEmpty() },
            isUg = true,
            y = y,
            canvas = canvas,
            receiptSetting = receiptSetting
        )
    }

    /**
     * Interleaves the tails as zh1, ug1, zh2, ug2. Each goes through drawTailLine, so each
     * non-blank one adds its own font-size offset, in the same way calculateTailHeightUgZh sums
     * four separate calls.
     */
    private fun drawTailUgZh(receiptSetting: ReceiptSetting, y: Float, canvas: Canvas): Float {
        var drawY = y
        drawY = drawTailLine(receiptSetting.bar_tail_1_zh, false, drawY, canvas, receiptSetting)
        drawY = drawTailLine(receiptSetting.bar_tail_1_ug, true, drawY, canvas, receiptSetting)
        drawY = drawTailLine(receiptSetting.bar_tail_2_zh, false, drawY, canvas, receiptSetting)
        drawY = drawTailLine(receiptSetting.bar_tail_2_ug, true, drawY, canvas, receiptSetting)
        return drawY
    }

    /**
     * A blank or whitespace-only text returns y unchanged. This matches calculateTailHeight
     * returning 0 for an empty list, so skipped tails add no height.
     */
    private fun drawTailLine(
        txt: String, isUg: Boolean, y: Float, canvas: Canvas, receiptSetting: ReceiptSetting
    ): Float {
        val trimmedTxt = txt.trim()
        if (trimmedTxt.isEmpty()) {
            return y
        }
        return drawTailLines(listOf(trimmedTxt), isUg, y, canvas, receiptSetting)
    }

    /**
     * Moves the baseline down by the tail font size once per call, then draws each wrapped line
     * centred and advances by lineHeight after each. The total advance is size + lines ×
     * lineHeight, the same sum calculateTailHeight returns.
     */
    private fun drawTailLines(
        txtList: List<String>, isUg: Boolean, y: Float, canvas: Canvas, receiptSetting: ReceiptSetting
    ): Float {
        var drawY = y
        val size = getTailFontSize(receiptSetting)
        val lineHeight = getTailLineHeight(receiptSetting)
        val lineCapacity = getTailLineCapacity(receiptSetting, isUg)
        // The ug flag chooses both the paint and the wrapping rule in splitTailLines, so a text
        // must be passed with the flag that matches its script.
        val paint = if (isUg) paintUg else paintZh
        drawY += size
        val bounds = Rect()
        paint!!.textSize = size
        txtList.forEach { txt ->
            splitTailLines(txt, lineCapacity, isUg).forEach { line ->
                paint.getTextBounds(line, 0, line.length, bounds)
                val x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
                canvas.drawText(line, x, drawY, paint)
                drawY += lineHeight
            }
        }
        return drawY
    }

    /**
     * Height counterpart of drawTailZh. Blank entries are filtered inside calculateTailHeight
     * rather than here.
     */
    private fun calculateTailHeightZh(receiptSetting: ReceiptSetting): Float {
        return calculateTailHeight(
            listOf(receiptSetting.bar_tail_1_zh, receiptSetting.bar_tail_2_zh),
            isUg = false,
            receiptSetting = receiptSetting
        )
    }

    /**
     * Height counterpart of drawTailUg, using the ug capacities and word wrapping.
     */
    private fun calculateTailHeightUg(receiptSetting: ReceiptSetting): Float {
        return calculateTailHeight(
            listOf(receiptSetting.bar_tail_1_ug, receiptSetting.bar_tail_2_ug),
            isUg = true,
            receiptSetting = receiptSetting
        )
    }

    /**
     * Four separate calls, so each non-blank tail adds its own leading font size, as in
     * drawTailUgZh. Putting the four texts into one list would count the offset only once.
     */
    private fun calculateTailHeightUgZh(receiptSetting: ReceiptSetting): Float {
        return calculateTailHeight(
            listOf(receiptSetting.bar_tail_1_zh),
            isUg = false,
            receiptSetting = receiptSetting
        ) + calculateTailHeight(
            listOf(receiptSetting.bar_tail_1_ug),
            isUg = true,
            receiptSetting = receiptSetting
        ) + calculateTailHeight(
            listOf(receiptSetting.bar_tail_2_zh),
            isUg = false,
            receiptSetting = receiptSetting
        ) + calculateTailHeight(
            listOf(receiptSetting.bar_tail_2_ug),
            isUg = true,
            receiptSetting = receiptSetting
        )
    }

    /**
     * Returns 0 when every text is blank. Otherwise it returns the font size plus the line height
     * times the total wrapped line count.
     */
    private fun calculateTailHeight(
        txtList: List<String>, isUg: Boolean, receiptSetting: ReceiptSetting
    ): Float {
        // Trimming here matches the trim in drawTailLine and drawTailZh/Ug, so measured and drawn
        // lines come from the same strings.
        val validTxtList = txtList.mapNotNull { txt -> txt.trim().takeIf { it.isNotEmpty() } }
        if (validTxtList.isEmpty()) {
            return 0f
        }

        val lineCapacity = getTailLineCapacity(receiptSetting, isUg)
        val lineCount = validTxtList.sumOf { txt ->
            splitTailLines(txt, lineCapacity, isUg).size
        }
        // Example: bar_tail_size 2 with one 30-character zh tail gives chunks of 24 and 6, so 28 +
        // 2 × 42 = 112 pixels.
        return getTailFontSize(receiptSetting) + (lineCount * getTailLineHeight(receiptSetting))
    }

    /**
     * Tail sizes are independent of the title and order settings. Values 1 and 2 choose small and
     * normal, and anything else chooses large.
     */
    private fun getTailFontSize(receiptSetting: ReceiptSetting): Float {
        return when (receiptSetting.bar_tail_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE
        }
    }

    private fun getTailLineHeight(receiptSetting: ReceiptSetting): Int {
        return when (receiptSetting.bar_tail_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
    }

    /**
     * Each tail size maps to one zh and one ug capacity. Setting 3 or higher uses the LARGE
     * capacities (20 zh, 47 ug).
     */
    private fun getTailLineCapacity(receiptSetting: ReceiptSetting, isUg: Boolean): Int {
        return when (receiptSetting.bar_tail_size) {
            1 -> if (isUg) LINE_CAPACITY_SMALL_UG else LINE_CAPACITY_SMALL_ZH
            2 -> if (isUg) LINE_CAPACITY_NORMAL_UG else LINE_CAPACITY_NORMAL_ZH
            else -> if (isUg) LINE_CAPACITY_LARGE_UG else LINE_CAPACITY_LARGE_ZH
        }
    }

    /**
     * Shared by drawing and measuring, so both always agree on the line count. zh text is cut into
     * fixed chunks. ug text wraps on spaces with empty tokens dropped, and an empty current line
     * is never stored, so repeated spaces add no blank lines.
     */
    private fun splitTailLines(txt: String, lineCapacity: Int, isUg: Boolean): List<String> {
        if (txt.isBlank()) {
            return emptyList()
        }
        if (!isUg) {
            // chunked cuts every lineCapacity characters. With capacity 24, a 50-character tail
            // gives lines of 24, 24 and 2.
            return txt.chunked(lineCapacity)
        }

        val lines = mutableListOf<String>()
        var currentLine = ""
        txt.split(" ").filter { it.isNotEmpty() }.forEach { word ->
            if (currentLine.length + word.length + 1 < lineCapacity) {
                currentLine += if (currentLine.isEmpty()) "" + word else " " + word
            } else {
                if (currentLine.isNotEmpty()) {
                    lines.add(currentLine)
                }
                currentLine = word
            }
        }
        if (currentLine.isNotEmpty()) {
            lines.add(currentLine)
        }
        return lines
    }

    /**
     * Draws each item as the zh name at the left on one row, then the unit price with quantity or
     * weight at the left and the line total right-aligned on the next row. Sizes come from
     * table_order_info_size.
     */
    private fun drawOrderDetailZh(
        orderDetails: List<OrderDetail>, y: Float, canvas: Canvas,
        receiptSetting: ReceiptSetting
    ): Float {
        val size: Float = when (receiptSetting.table_order_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE // 默认为 3
        }
        val lineHeight: Int = when (receiptSetting.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE // 默认为 3
        }
        var drawY = y

        val bounds = Rect()
        paintZh!!.textSize = size
        paintNum!!.textSize = size
        orderDetails.forEach { detail ->
            val xZh = 0F
            canvas.drawText(detail.food_name_zh, xZh, drawY, paintZh!!)
            drawY += lineHeight
            // Non-weighed items show "price × quantity". When food_is_particlable is true, the
            // weight is shown with a "Kg" suffix instead.
            val numInfo =
                "¥${detail.price} × ${if (!detail.food_is_particlable) detail.food_quantity else "${detail.food_weight}" + "Kg"}"
            val xNumInfo = 0F
            canvas.drawText(numInfo, xNumInfo, drawY, paintNum!!)
            // The line total is price times quantity or weight, so 12.5 × 3 prints "¥37.50". No
            // Locale is passed, so the decimal separator follows the device default.
            val txt = String.format(
                "¥%.2f",
                detail.price * (if (!detail.food_is_particlable) detail.food_quantity.toFloat() else detail.food_weight)
            )
            paintNum!!.getTextBounds(txt, 0, txt.length, bounds)

            val xPrice = PAPER_WIDTH - bounds.width().toFloat()
            canvas.drawText(txt, xPrice, drawY, paintNum!!)
            // After the price row the baseline moves 1.4 line heights, leaving a gap before the
            // next item. Each item therefore advances 2.4 line heights in total.
            drawY += lineHeight * 1.4f
        }
        // The last item's extra 0.6 gap is taken back so the double rule sits closer. The height
        // formulas subtract the same lineHeight3 * 0.6.
        drawY -= (lineHeight * 0.6f)
        return drawY
    }

    /**
     * Same two rows per item as drawOrderDetailZh, but the ug name is right-aligned.
     */
    private fun drawOrderDetailUg(
        orderDetails: List<OrderDetail>, y: Float, canvas: Canvas,
        receiptSetting: ReceiptSetting
    ): Float {
        val size: Float = when (receiptSetting.table_order_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE // 默认为 3
        }
        val lineHeight: Int = when (receiptSetting.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE // 默认为 3
        }
        var drawY = y

        val bounds = Rect()
        paintUg!!.textSize = size
        paintNum!!.textSize = size
        orderDetails.forEach { detail ->
            paintUg!!.getTextBounds(detail.food_name_ug, 0, detail.food_name_ug.length, bounds)
            val xUg = PAPER_WIDTH - bounds.width().toFloat()
            canvas.drawText(detail.food_name_ug, xUg, drawY, paintUg!!)
            drawY += lineHeight
            val numInfo =
                "¥${detail.price} × ${if (!detail.food_is_particlable) detail.food_quantity else "${detail.food_weight}" + "Kg"}"
            val xNumInfo = 0F
            canvas.drawText(numInfo, xNumInfo, drawY, paintNum!!)
            val txt = String.format(
                "¥%.2f",
                detail.price * (if (!detail.food_is_particlable) detail.food_quantity.toFloat() else detail.food_weight)
            )
            paintNum!!.getTextBounds(txt, 0, txt.length, bounds)

            val xPrice = PAPER_WIDTH - bounds.width().toFloat()
            canvas.drawText(txt, xPrice, drawY, paintNum!!)
            drawY += lineHeight * 1.4f
        }
        drawY -= (lineHeight * 0.6f)
        return drawY
    }

    /**
     * Each item takes three rows: zh name at the left, ug name right-aligned, then the price row.
     * Each item advances 1 + 1 + 1.4 = 3.4 line heights, which is why calculateBitmapHeightUgZh
     * multiplies by 3.4.
     */
    private fun drawOrderDetailUgZh(
        orderDetails: List<OrderDetail>, y: Float, canvas: Canvas,
        receiptSetting: ReceiptSetting
    ): Float {
        val size: Float = when (receiptSetting.table_order_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE // 默认为 3
        }
        val lineHeight: Int = when (receiptSetting.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE // 默认为 3
        }
        var drawY = y

        val bounds = Rect()

        paintUg!!.textSize = size
        paintZh!!.textSize = size
        paintNum!!.textSize = size

        orderDetails.forEach { detail ->
            canvas.drawText(detail.food_name_zh, 0F, drawY, paintZh!!)
            drawY += lineHeight

            paintUg!!.getTextBounds(detail.food_name_ug, 0, detail.food_name_ug.length, bounds)
            val xUg = PAPER_WIDTH - bounds.width().toFloat()
            canvas.drawText(detail.food_name_ug, xUg, drawY, paintUg!!)
            drawY += lineHeight

            val numInfo =
                "¥${detail.price} × ${if (!detail.food_is_particlable) detail.food_quantity else "${detail.food_weight}" + "Kg"}"
            val xNumInfo = 0F
            canvas.drawText(numInfo, xNumInfo, drawY, paintNum!!)
            val txt = String.format(
                "¥%.2f",
                detail.price * (if (!detail.food_is_particlable) detail.food_quantity.toFloat() else detail.food_weight)
            )
            paintNum!!.getTextBounds(txt, 0, txt.length, bounds)

            val xPrice = PAPER_WIDTH - bounds.width().toFloat()
            canvas.drawText(txt, xPrice, drawY, paintNum!!)
            drawY += lineHeight * 1.4f
        }
        drawY -= (lineHeight * 0.6f)
        return drawY
    }

    /**
     * Centres the total at the XL number size, formatted to two decimals with the default locale.
     */
    private fun drawTotalPrice(totalPrice: Double, y: Float, canvas: Canvas): Float {
        var drawY = y

        val bounds = Rect()

        paintNum!!.textSize = FONT_SIZE_XL
        val txt = String.format("¥%.2f", totalPrice)
        paintNum!!.getTextBounds(txt, 0, txt.length, bounds)

        val xPrice = (PAPER_WIDTH - bounds.width()) / 2f
        // The text baseline sits 18 pixels below drawY while the section advances 60. The height
        // formulas reserve that same 60 for the total.
        canvas.drawText(txt, xPrice, drawY + 18, paintNum!!)
        drawY += 60

        return drawY
    }

    /**
     * Draws two centred rows, zh then ug, each showing the deduction as a negative amount. Zero or
     * negative amounts return y untouched, matching the "if (giftDeduction > 0f) 84" terms.
     */
    private fun drawGiftDeduction(giftDeduction: Float, y: Float, canvas: Canvas): Float {
        if (giftDeduction <= 0f) {
            return y
        }

        val bounds = Rect()
        paintZh!!.textSize = FONT_SIZE_NORMAL
        val txtZh = String.format("代金券抵扣 -¥%.2f", giftDeduction)
        paintZh!!.getTextBounds(txtZh, 0, txtZh.length, bounds)
        val xZh = (PAPER_WIDTH - bounds.width()) / 2f
        // Each row's baseline is 21 pixels into its 42-pixel slot, and the two slots together
        // advance 84.
        canvas.drawText(txtZh, xZh, y + 21f, paintZh!!)

        val rowHeight = 42f
        var drawY = y + rowHeight
        paintUg!!.textSize = FONT_SIZE_NORMAL
        val txtUg = String.format("ئىتىبار بىلىتى -¥%.2f", giftDeduction)
        paintUg!!.getTextBounds(txtUg, 0, txtUg.length, bounds)
        val xUg = (PAPER_WIDTH - bounds.width()) / 2f
        canvas.drawText(txtUg, xUg, drawY + 21f, paintUg!!)
        drawY += rowHeight

        return drawY
    }

    /**
     * Adds up, in draw order, the amount each section advances. Example: top size 3, order size 2,
     * two items, 10-character name, no gift, blank tails: 42 + 60 + 60 + 84 + 150 + 36 + (201.6 −
     * 25.2) + 36 + 60 + 36 + 0 + 72 = 812.4, truncated to 812.
     */
    private fun calculateBitmapHeightZh(
        receiptSetting: ReceiptSetting, orderDetailSize: Int, merchantNameLength: Int, giftDeduction: Float = 0f
    ): Int {
        val size1: Float = when (receiptSetting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL // 默认为 3
        }
        val lineHeight1: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL // 默认为 3
        }
        val lineCapacity1: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_ZH
            2 -> LINE_CAPACITY_LARGE_ZH
            else -> LINE_CAPACITY_XL_ZH // 默认为 3
        }

        // Uses the same ceil(length / capacity) as drawTitleZh, so the counted title rows match
        // the drawn chunks.
        val lineCount = ceil(merchantNameLength / lineCapacity1.toFloat()).toInt()
        val lineHeight2: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE // 默认为 3
        }
        val lineHeight3: Int = when (receiptSetting.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE // 默认为 3
        }
        // Each term matches one drawer's advance. The extra 84 for the status and the 72 at the
        // bottom are fixed space that the drawers do not step through.
        return (size1 + 0 // 标题
                + (lineCount * lineHeight1) + lineHeight1 // 留白
                + 84 //已完全付款
                + lineHeight2 * 3 // 桌号 点餐员 订单号
                + LINE_HEIGHT_SMALL // 分隔线
                + (lineHeight3 * 2.4f * orderDetailSize) - (lineHeight3 * 0.6f)  // 商品名称 商品数量/价格
                + LINE_HEIGHT_SMALL // 分隔线
                + 60 // 合计
                + (if (giftDeduction > 0f) 84 else 0) // 代金券抵扣
                + LINE_HEIGHT_SMALL // 分隔线
                + calculateTailHeightZh(receiptSetting) // 小尾巴
                + 72 // 末尾空白
                ).toInt()
    }

    /**
     * Same sum as calculateBitmapHeightZh, except the title row count comes from rerunning
     * drawTitleUg's word-wrap loop on the name. Both loops must change together.
     */
    private fun calculateBitmapHeightUg(
        receiptSetting: ReceiptSetting, orderDetailSize: Int, merchantName: String, giftDeduction: Float = 0f
    ): Int {
        val size1: Float = when (receiptSetting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL // 默认为 3
        }
        val lineHeight1: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL // 默认为 3
        }
        val lineCapacity1: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_UG
            2 -> LINE_CAPACITY_LARGE_UG
            else -> LINE_CAPACITY_XL_UG // 默认为 3
        }
        var lineCount = 0
        var currentLine = ""
        merchantName.split(" ").forEach { txt ->
            if ((currentLine.length + txt.length + 1) < lineCapacity1) {
                currentLine += if (currentLine.isEmpty())
                    "" + txt else " " + txt
            } else {
                lineCount++
                currentLine = txt
            }
        }
        if (currentLine.isNotEmpty()) {
            lineCount++
        }
        val lineHeight2: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE // 默认为 3
        }
        val lineHeight3: Int = when (receiptSetting.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE // 默认为 3
        }
        return (size1 + 0 // 标题
                + (lineCount * lineHeight1) + lineHeight1 // 留白
                + 84 //已完全付款
                + lineHeight2 * 3 // 桌号 点餐员 订单号
                + LINE_HEIGHT_SMALL // 分隔线
                + (lineHeight3 * 2.4f * orderDetailSize) - (lineHeight3 * 0.6f)  // 商品名称 商品数量/价格
                + LINE_HEIGHT_SMALL // 分隔线
                + 60 // 合计
                + (if (giftDeduction > 0f) 84 else 0) // 代金券抵扣
                + LINE_HEIGHT_SMALL // 分隔线
                + calculateTailHeightUg(receiptSetting) // 小尾巴
                + 72 // 末尾空白
                ).toInt()
    }

    /**
     * Adds both title row counts, five top-info rows, and 3.4 line heights per item, then the same
     * rules, total, gift and tail terms as the single-script versions.
     */
    private fun calculateBitmapHeightUgZh(
        receiptSetting: ReceiptSetting,
        detailSize: Int,
        merchantNameUg: String,
        merchantNameZh: String, giftDeduction: Float = 0f
    ): Int {
        val size1: Float = when (receiptSetting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL // 默认为 3
        }
        val lineHeight1: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL // 默认为 3
        }
        val lineCapacity1: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_UG
            2 -> LINE_CAPACITY_LARGE_UG
            else -> LINE_CAPACITY_XL_UG // 默认为 3
        }
        var lineCount = 0
        var currentLine = ""
        merchantNameUg.split(" ").forEach { txt ->
            if ((currentLine.length + txt.length + 1) < lineCapacity1) {
                currentLine += if (currentLine.isEmpty())
                    "" + txt else " " + txt
            } else {
                lineCount++
                currentLine = txt
            }
        }
        if (currentLine.isNotEmpty()) {
            lineCount++
        }
        val lineCapacityZh: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_ZH
            2 -> LINE_CAPACITY_LARGE_ZH
            else -> LINE_CAPACITY_XL_ZH // 默认为 3
        }
        var bitmapHeight = size1 + 0f
        val lineCountForZh = ceil(merchantNameZh.length / lineCapacityZh.toFloat()).toInt()
        bitmapHeight += (lineCountForZh * lineHeight1) + (lineCount * lineHeight1) + lineHeight1 // 标题 留白
        bitmapHeight += 84 // 已完全付款
        val lineHeight2: Int = when (receiptSetting.table_top_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE // 默认为 3
        }
        // Five rows: table names, zh staff, ug staff, order number and datetime, as drawn by
        // drawTopRestUgZh.
        bitmapHeight += lineHeight2 * 5 // 桌号 点餐员 订单号 时间
        bitmapHeight += LINE_HEIGHT_SMALL // 分隔线
        val lineHeight3: Int = when (receiptSetting.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE // 默认为 3
        }
        // 3.4 per item matches drawOrderDetailUgZh's two name rows plus the 1.4 advance after the
        // price row. The 0.6 taken back on the next line matches its final adjustment.
        bitmapHeight += lineHeight3 * 3.4f * detailSize // 商品名称 商品数量/价格
        bitmapHeight -= lineHeight3 * 0.6f
        bitmapHeight += LINE_HEIGHT_SMALL // 分隔线
        bitmapHeight += 60 // 合计
        if (giftDeduction > 0f) {
            bitmapHeight += 84
        }
        bitmapHeight += LINE_HEIGHT_SMALL // 分隔线
        bitmapHeight += calculateTailHeightUgZh(receiptSetting) // 小尾巴
        bitmapHeight += 72 // 末尾空白
        return bitmapHeight.toInt()
    }

    /**
     * 批量结账汇总小票图片 (维汉)
     */
    fun getBatchSummaryBimap(
        orders: List<Order.WithBillAndDetails>, typefaceZh: Typeface, typefaceUg: Typeface, typefaceNum: Typeface
    ): Bitmap {
        // Shares the lazily built paints with getBimap. Whichever entry point runs first decides
        // the typefaces both use afterwards.
        if (paintZh == null || paintUg == null || paintNum == null) {
            paintZh = Paint().apply { typeface = typefaceZh; isAntiAlias = true; color = Color.BLACK; isFakeBoldText = true }
            paintUg = Paint().apply { typeface = typefaceUg; isAntiAlias = true; color = Color.BLACK; isFakeBoldText = true }
            paintNum = Paint().apply { typeface = typefaceNum; isAntiAlias = true; color = Color.BLACK; isFakeBoldText = true }
        }
        return getBatchSummaryUgZh(orders)
    }

    /**
     * Draws a fixed header, then one row per order with the table name at the left and the price
     * on the right, then a double rule, the summed total and a closing dashed rule.
     */
    private fun getBatchSummaryUgZh(orders: List<Order.WithBillAndDetails>): Bitmap {
        val size = orders.size
        val itemHeight = LINE_HEIGHT_NORMAL
        // The height is 42 per order, plus two extra rows and a fixed 480 for the header, total
        // and margins. For 5 orders that is 7 × 42 + 480 = 774 pixels.
        val bitmapHeight = (size + 2) * itemHeight + 480
        val bitmap = Bitmap.createBitmap(PAPER_WIDTH, bitmapHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        // 标题
        val titleZh = "批量结账汇总单"
        paintZh!!.textSize = FONT_SIZE_XL
        val titleBounds = Rect()
        paintZh!!.getTextBounds(titleZh, 0, titleZh.length, titleBounds)
        // The header uses fixed baselines (42, 126, 176) instead of a running drawY, so changing a
        // header font size does not shift the rows below.
        canvas.drawText(titleZh, (PAPER_WIDTH - titleBounds.width()) / 2f, 42f, paintZh!!)

        val subTitleUg = "توپ ھېسابات خۇلاسىسى"
        paintUg!!.textSize = FONT_SIZE_LARGE
        val subBounds = Rect()
        paintUg!!.getTextBounds(subTitleUg, 0, subTitleUg.length, subBounds)
        canvas.drawText(subTitleUg, (PAPER_WIDTH - subBounds.width()) / 2f, 126f, paintUg!!)

        // 时间 与 桌台数量
        val timeY = 176f
        // The printed time is the moment of rendering, formatted in the device's default locale,
        // not any order's creation time.
        val timeStr = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
        paintZh!!.textSize = FONT_SIZE_SMALL
        canvas.drawText(timeStr, 0f, timeY, paintZh!!)
        // Both halves of the count text show the same number, orders.size, and the whole string is
        // right-aligned with the ug paint.
        val countStr = "${size}桌 / $size ئۈستەل"
        paintUg!!.textSize = FONT_SIZE_SMALL
        val countBounds = Rect()
        paintUg!!.getTextBounds(countStr, 0, countStr.length, countBounds)
        canvas.drawText(countStr, PAPER_WIDTH - countBounds.width().toFloat(), timeY, paintUg!!)

        // The dashed rule is drawn at 176 + 42 = 218 and returns 254, which is the baseline of the
        // first order row.
        var drawY = drawLineDashed(timeY + itemHeight, canvas)
        var totalSum = 0.0

        orders.forEach { order ->
            val tableNameZh = order.order.meta_info.table.name_zh ?: ""

            paintZh!!.textSize = FONT_SIZE_NORMAL
            canvas.drawText(tableNameZh, 0f, drawY, paintZh!!)

            // Locale.US fixes the decimal point as "." whatever the device locale, and a null
            // total prints as ¥0.00.
            val priceStr = "¥${String.format(Locale.US, "%.2f", order.order.total_price ?: 0.0)}"
            paintNum!!.textSize = FONT_SIZE_NORMAL
            val priceBounds = Rect()
            paintNum!!.getTextBounds(priceStr, 0, priceStr.length, priceBounds)
            canvas.drawText(priceStr, PAPER_WIDTH - priceBounds.width().toFloat(), drawY, paintNum!!)

            // Null totals add 0.0, so the printed sum is always the sum of the printed row values
            // before rounding.
            totalSum += (order.order.total_price ?: 0.0)
            drawY += itemHeight
        }

        drawY = drawLineDouble(drawY, canvas)

        paintZh!!.textSize = FONT_SIZE_LARGE
        canvas.drawText("合计", 0f, drawY, paintZh!!)

        paintUg!!.textSize = FONT_SIZE_LARGE
        val ugJa = "جەمئىي"
        val ugJaBounds = Rect()
        paintUg!!.getTextBounds(ugJa, 0, ugJa.length, ugJaBounds)
        // The second label is placed at a fixed x of 144 on the same baseline as the zh label. Its
        // measured bounds do not affect its position.
        canvas.drawText(ugJa, 144f, drawY, paintUg!!)

        val totalTxt = "¥${String.format(Locale.US, "%.2f", totalSum)}"
        paintNum!!.textSize = FONT_SIZE_XL
        val txtBounds = Rect()
        paintNum!!.getTextBounds(totalTxt, 0, totalTxt.length, txtBounds)
        canvas.drawText(totalTxt, PAPER_WIDTH - txtBounds.width().toFloat(), drawY, paintNum!!)

        // The closing rule sits 60 below the total row. Its returned baseline is not needed
        // because the bitmap height is already fixed.
        drawLineDashed(drawY + 60, canvas)

        return bitmap
    }
}
