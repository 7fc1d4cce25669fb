/*
 * Renders a two-language summary receipt of order details as a white bitmap for 80 mm or 58 mm
 * printers. getBitmap prepares three shared paints and reads the merchant and staff names.
 * getBitmapUgZh then groups the items by food_id, sizes the bitmap and calls the draw helpers from
 * top to bottom. Each helper takes the current baseline y, draws its rows and returns the next
 * baseline, so the order of the calls sets the layout. The paints are object-level state that
 * every helper changes, so each helper sets its own text sizes before it measures or draws.
 */
package cn.com.garmerio.psr_bar.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import cn.com.garmerio.psr_bar.data.OrderDetail
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SummaryDetailsImage80Utils {

    /**
     * Shared by all the draw helpers and null until the first getBitmap call creates them; the
     * helpers dereference them with !!, so no helper may run before getBitmap.
     */
    private var paintUg: Paint? = null
    private var paintZh: Paint? = null
    private var paintNum: Paint? = null

    private const val FONT_SIZE_LARGE = 34f
    private const val FONT_SIZE_NORMAL = 28f
    private const val FONT_SIZE_SMALL = 24f  // 专用于分隔线
    private const val FONT_SIZE_XL = 42f
    private const val LINE_HEIGHT_LARGE = 50
    private const val LINE_HEIGHT_NORMAL = 42
    private const val LINE_HEIGHT_SMALL = 36
    private const val LINE_HEIGHT_XL = 60

    private const val LINE_DASHED = "--------------------------------------------------------------------------------"
    private const val LINE_DOUBLE = "================================================================================"

    // 80mm打印纸宽度：576px
    private const val PAPER_WIDTH_80 = 576
    // 58mm打印纸宽度：384px
    private const val PAPER_WIDTH_58 = 384

    fun getBitmap(
        orderDetails: List<OrderDetail>,
        isRTL: Boolean,
        typefaceZh: Typeface,
        typefaceUg: Typeface,
        typefaceNum: Typeface,
        paperWidth: Int = PAPER_WIDTH_80,
        day: String? = null,
    ): Bitmap {
        // The paints are built on the first call only and kept in the object; later calls reuse
        // them with the typefaces given at that first call.
        if (paintZh == null || paintUg == null || paintNum == null) {
            paintZh = Paint().apply {
                typeface = typefaceZh
                isAntiAlias = true
                color = Color.BLACK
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

        // 根据纸张大小选择宽度
        val finalPaperWidth = if (paperWidth != PAPER_WIDTH_80) PAPER_WIDTH_58 else PAPER_WIDTH_80

        val merchantInfo = LocalSettingUtils.getMerchantInfo()
        val staffInfo = LocalSettingUtils.getStaffInfo()
        val merchantNameZh = merchantInfo.name_zh
        // The Ug merchant name falls back to the Zh name when it is absent; the staff names fall
        // back the same way and end at an empty string.
        val merchantNameUg = merchantInfo.name_ug ?: merchantInfo.name_zh
        val staffNameZh = staffInfo.name_zh ?: ""
        val staffNameUg = staffInfo.name_ug ?: staffInfo.name_zh ?: ""

        // finalPaperWidth turns any width other than 576 into 384, so 500 becomes 384.
        return getBitmapUgZh(
            orderDetails, merchantNameZh, merchantNameUg, staffNameZh, staffNameUg,
            finalPaperWidth, isRTL, day
        )
    }

    private fun getBitmapUgZh(
        orderDetails: List<OrderDetail>,
        merchantNameZh: String,
        merchantNameUg: String,
        staffNameZh: String,
        staffNameUg: String,
        paperWidth: Int,
        isRTL: Boolean,
        day: String? = null,
    ): Bitmap {
        // 按 food_id 分组
        val groupedOrderDetails = orderDetails.groupBy { it.food_id }

        // Counts units across all items, weighed ones included, whose food_quantity is added as it
        // is.
        val totalQuantity = groupedOrderDetails.values.sumOf {
            it.sumOf { item -> item.food_quantity }
        }

        // Weighed items (food_is_particlable) cost weight × price and the others quantity × price,
        // so 0.5 × 40 plus 2 × 3 gives 26.00.
        val totalAmount = groupedOrderDetails.values.map {
            it.map { item -> if (item.food_is_particlable) item.food_weight * item.price else (item.food_quantity * item.price) }.sum()
        }.sum()

        // The height is fixed before any drawing, so it must cover everything the helpers below
        // draw.
        val totalHeight = calculateBitmapHeight(groupedOrderDetails.size, paperWidth)
        val bitmap = Bitmap.createBitmap(paperWidth, totalHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The background must be filled because a new ARGB_8888 bitmap is transparent.
        canvas.drawColor(Color.WHITE) // 设置背景为白色

        var currentY = 0f

        // 第一部分：标题
        currentY = drawTitle(currentY, canvas, paperWidth)

        // A non-blank day replaces only the date part; the time is always the current HH:mm in the
        // default locale.
        val dateString = when {
            !day.isNullOrBlank() -> "${day} ${SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())}"
            else -> SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
        }

        // 第二部分：顶部信息
        currentY = drawTopInfo(
            merchantNameZh, merchantNameUg, dateString,
            staffNameZh, staffNameUg, currentY, canvas, paperWidth
        )

        // 水平线
        currentY = drawLineDouble(currentY, canvas, paperWidth)

        // 表头
        currentY = drawTableHeader(currentY, canvas, paperWidth)

        // 虚线
        currentY = drawLineDashed(currentY, canvas, paperWidth)

        // 数据行
        currentY = drawTableData(groupedOrderDetails, isRTL, currentY, canvas, paperWidth)

        // 水平线
        currentY = drawLineDouble(currentY, canvas, paperWidth)

        // 合计
        currentY = drawTotal(totalQuantity, totalAmount, currentY, canvas, paperWidth)

        // 底部虚线
        currentY = drawLineDashed(currentY, canvas, paperWidth)

        return bitmap
    }

    private fun drawTitle(y: Float, canvas: Canvas, paperWidth: Int): Float {
        var currentY = y
        paintUg!!.textSize = FONT_SIZE_XL
        paintZh!!.textSize = FONT_SIZE_XL

        // drawText takes the baseline, so the first baseline is pushed down by the font size plus
        // 10 px, which is 52 from y 0, to keep the tall title inside the bitmap.
        currentY += FONT_SIZE_XL + 10f

        // 乌语标题
        val ugTitle = "خۇلاسە تەپسىلاتى"
        val ugTitleRect = Rect()
        paintUg!!.getTextBounds(ugTitle, 0, ugTitle.length, ugTitleRect)
        // Centres by the measured bounds, and integer division drops a half pixel: paper 576 and
        // width 301 give x 137.
        val ugTitleX = ((paperWidth - ugTitleRect.width()) / 2).toFloat()
        canvas.drawText(ugTitle, ugTitleX, currentY, paintUg!!)

        currentY += LINE_HEIGHT_XL

        // 中文标题
        val zhTitle = "汇总明细"
        val zhTitleRect = Rect()
        paintZh!!.getTextBounds(zhTitle, 0, zhTitle.length, zhTitleRect)
        val zhTitleX = ((paperWidth - zhTitleRect.width()) / 2).toFloat()
        canvas.drawText(zhTitle, zhTitleX, currentY, paintZh!!)

        currentY += LINE_HEIGHT_XL
        return currentY
    }

    private fun drawTopInfo(
        merchantNameZh: String,
        merchantNameUg: String,
        dateString: String,
        staffNameZh: String,
        staffNameUg: String,
        y: Float,
        canvas: Canvas,
        paperWidth: Int,
    ): Float {
        // Drawing starts at y itself, which relies on the caller's returned baseline already being
        // one line below the previous text.
        var currentY = y
        paintUg!!.textSize = FONT_SIZE_NORMAL
        paintZh!!.textSize = FONT_SIZE_NORMAL
        paintNum!!.textSize = FONT_SIZE_NORMAL
        val rect = Rect()

        // 乌语商户名称（居中）
        paintUg!!.getTextBounds(merchantNameUg, 0, merchantNameUg.length, rect)
        var xPos = ((paperWidth - rect.width()) / 2).toFloat()
        canvas.drawText(merchantNameUg, xPos, currentY, paintUg!!)
        currentY += LINE_HEIGHT_NORMAL

        // 中文商户名称（居中）
        paintZh!!.getTextBounds(merchantNameZh, 0, merchantNameZh.length, rect)
        xPos = ((paperWidth - rect.width()) / 2).toFloat()
        canvas.drawText(merchantNameZh, xPos, currentY, paintZh!!)
        currentY += LINE_HEIGHT_NORMAL

        // 日期时间（居右）
        paintNum!!.getTextBounds(dateString, 0, dateString.length, rect)
        // Right-aligned with a 4 px margin.
        xPos = (paperWidth - rect.width() - 4f)
        canvas.drawText(dateString, xPos, currentY, paintNum!!)
        currentY += LINE_HEIGHT_NORMAL

        // 操作员信息：行模式，中文在左，乌语在右
        val operatorZh = "操作员: $staffNameZh"
        // The Zh and Ug operator texts share one baseline, drawn from the left edge and the right
        // edge.
        canvas.drawText(operatorZh, 0f, currentY, paintZh!!)

        // 乌语部分居右
        val operatorUg = "$staffNameUg :مەشغۇلات قىلغۇچى"
        paintUg!!.getTextBounds(operatorUg, 0, operatorUg.length, rect)
        xPos = (paperWidth - rect.width()).toFloat()
        canvas.drawText(operatorUg, xPos, currentY, paintUg!!)
        currentY += LINE_HEIGHT_NORMAL

        return currentY
    }

    private fun drawTableHeader(y: Float, canvas: Canvas, paperWidth: Int): Float {
        var currentY = y

        paintZh!!.textSize = FONT_SIZE_NORMAL
        // The header baseline sits one font size below y, and only Zh headers are drawn.
        currentY += FONT_SIZE_NORMAL

        // 中文表头
        val headerZhNo = "序号"
        val headerZhName = "品名"

        canvas.drawText(headerZhNo, 0f, currentY, paintZh!!)
        // Names start at 20% of the width, which is x 115.2 on 576 px, matching the data rows.
        canvas.drawText(headerZhName, paperWidth * 0.2f, currentY, paintZh!!)

        currentY += LINE_HEIGHT_NORMAL
        return currentY
    }

    private fun drawTableData(
        groupedOrderDetails: Map<Int, List<OrderDetail>>,
        isRTL: Boolean,
        y: Float,
        canvas: Canvas,
        paperWidth: Int,
    ): Float {
        var currentY = y
        paintZh!!.textSize = FONT_SIZE_NORMAL
        paintUg!!.textSize = FONT_SIZE_NORMAL
        paintNum!!.textSize = FONT_SIZE_NORMAL
        val rect = Rect()

        var index = 0
        // Each group becomes one block of three text lines plus a dashed line, and the index
        // counts groups in the order each food_id first appears, since groupBy keeps that order.
        groupedOrderDetails.values.forEach { groupedOrderDetail ->
            index++
            paintZh!!.textSize = FONT_SIZE_NORMAL

            val orderDetail = groupedOrderDetail.first()
            val count = groupedOrderDetail.sumOf { it.food_quantity }
            val sum = groupedOrderDetail.map { orderDetail ->
                if (orderDetail.food_is_particlable) orderDetail.food_weight * orderDetail.price else (orderDetail.food_quantity * orderDetail.price)
            }.sum()

            // 中文序号
            val zhNo = index.toString()
            canvas.drawText(zhNo, 0f, currentY, paintNum!!)

            // 中文名称
            canvas.drawText(orderDetail.food_name_zh, paperWidth * 0.2f, currentY, paintZh!!)

            currentY += LINE_HEIGHT_NORMAL

            // 乌语名称（右对齐）
            val ugName = orderDetail.food_name_ug
            // The Ug name is right-aligned by measuring its bounds; the one rect is reused for
            // every measurement.
            paintUg!!.getTextBounds(ugName, 0, ugName.length, rect)
            val ugX = (paperWidth - rect.width()).toFloat()
            canvas.drawText(ugName, ugX, currentY, paintUg!!)
            currentY += LINE_HEIGHT_NORMAL

            // 单价 × 数量
            val priceStr = "¥${String.format("%.2f", orderDetail.price)} × $count"
            // Shows the first item's price with the group's summed quantity, as in ¥12.50 × 3.
            canvas.drawText(priceStr, paperWidth * 0.2f, currentY, paintNum!!)

            // 小计（右对齐）
            val sumStr = "¥${String.format("%.2f", sum)}"
            // The subtotal shares the price line's baseline and is right-aligned by its measured
            // width.
            paintNum!!.getTextBounds(sumStr, 0, sumStr.length, rect)
            val sumX = (paperWidth - rect.width()).toFloat()
            canvas.drawText(sumStr, sumX, currentY, paintNum!!)

            currentY += LINE_HEIGHT_NORMAL

            // 参考线（虚线）
            currentY = drawLineDashed(currentY, canvas, paperWidth)
        }

        return currentY
    }

    private fun drawTotal(totalQuantity: Int, totalAmount: Float, y: Float, canvas: Canvas, paperWidth: Int): Float {
        var currentY = y
        paintUg!!.textSize = FONT_SIZE_XL
        paintZh!!.textSize = FONT_SIZE_XL
        paintNum!!.textSize = FONT_SIZE_XL
        // Same baseline offset as the title, so the totals block starts 52 px below y.
        currentY += FONT_SIZE_XL + 10f

        val rect = Rect()

        // 乌语合计（居中）
        val ugTotal = "جەمئىي"
        paintUg!!.getTextBounds(ugTotal, 0, ugTotal.length, rect)
        var xPos = ((paperWidth - rect.width()) / 2).toFloat()
        canvas.drawText(ugTotal, xPos, currentY, paintUg!!)
        currentY += LINE_HEIGHT_XL

        // 中文合计和数量（居中）
        val totalInfo = "总计: $totalQuantity 件  ¥${String.format("%.2f", totalAmount)}"
        // The quantity and the amount share one centred Zh line, as in 总计: 5 件  ¥26.00.
        paintZh!!.getTextBounds(totalInfo, 0, totalInfo.length, rect)
        xPos = ((paperWidth - rect.width()) / 2).toFloat()
        canvas.drawText(totalInfo, xPos, currentY, paintZh!!)
        currentY += LINE_HEIGHT_XL

        return currentY
    }

    private fun drawLineDashed(y: Float, canvas: Canvas, paperWidth: Int): Float {
        // Leaves paintZh at the small size, so any later Zh text must reset its size first.
        paintZh!!.textSize = FONT_SIZE_SMALL
        val line = LINE_DASHED
        val rect = Rect()
        paintZh!!.getTextBounds(line, 0, line.length, rect)
        // When the measured string is wider than the paper, the centred x goes negative and both
        // ends are clipped equally.
        val xPos = (paperWidth - rect.width()) / 2f
        val currentY = y
        canvas.drawText(line, xPos, currentY, paintZh!!)
        // Advances a fixed 36 px whatever the glyph height.
        return currentY + LINE_HEIGHT_SMALL
    }

    /**
     * Works the same way as drawLineDashed with a different repeated character.
     */
    private fun drawLineDouble(y: Float, canvas: Canvas, paperWidth: Int): Float {
        paintZh!!.textSize = FONT_SIZE_SMALL
        val line = LINE_DOUBLE
        val rect = Rect()
        paintZh!!.getTextBounds(line, 0, line.length, rect)
        val xPos = (paperWidth - rect.width()) / 2f
        val currentY = y
        canvas.drawText(line, xPos, currentY, paintZh!!)
        return currentY + LINE_HEIGHT_SMALL
    }

    /**
     * A fixed estimate rather than a measure of the rows: 168 px per grouped item plus 678 px for
     * the title, info, header, lines and totals, so 3 items give 1182 px.
     */
    private fun calculateBitmapHeight(itemCount: Int, paperWidth: Int): Int {
        // 固定部分高度加上每个数据行的高度
        return itemCount * 168 + 678
    }
}
