/*
 * Renders a collection summary receipt into a bitmap, listing the amount taken by each payment
 * method plus a grand total, for two paper widths of 370 and 576 pixels. A public entry point
 * picks a PaperConfig. getBitmap sets up the shared paints, reads merchant and staff info, and
 * picks a Chinese, Uyghur or bilingual builder by the lang code. Each builder first works out the
 * bitmap height, fills the bitmap white, then chains draw helpers; each helper takes a y baseline
 * and returns the y where the next block starts. Small helpers map the receipt setting values 1, 2
 * and anything else to three font and line-height tiers.
 */
package cn.com.garmerio.psr_bar.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import cn.com.garmerio.psr_bar.data.Merchant
import cn.com.garmerio.psr_bar.data.MoneyStatisticBill
import cn.com.garmerio.psr_bar.data.ReceiptSetting
import cn.com.garmerio.psr_bar.data.Staff
import kotlin.math.ceil

/**
 * As a singleton, the three paints are shared by every call, so each draw helper sets textSize
 * itself before measuring or drawing.
 */
object MoneyStatisticImageUtils {

    /**
     * Built lazily by initPaints and used with !! everywhere, so nothing here may draw before
     * getBitmap has called initPaints.
     */
    private var paintZh: Paint? = null
    private var paintUg: Paint? = null
    private var paintNum: Paint? = null

    /**
     * Pixel metrics for one paper width. Line heights are vertical steps, font sizes are text
     * sizes in pixels, capacities are the number of characters per centred title line for each
     * script and size tier, and the two strings are drawn as text to form separator rules.
     */
    private data class PaperConfig(
        val paperWidth: Int,
        val lineHeightSmall: Int,
        val lineHeightNormal: Int,
        val lineHeightLarge: Int,
        val lineHeightXl: Int,
        val fontSizeSmall: Float,
        val fontSizeNormal: Float,
        val fontSizeLarge: Float,
        val fontSizeXl: Float,
        val lineCapacityXlZh: Int,
        val lineCapacityLargeZh: Int,
        val lineCapacityNormalZh: Int,
        val lineCapacitySmallZh: Int,
        val lineCapacityXlUg: Int,
        val lineCapacityLargeUg: Int,
        val lineCapacityNormalUg: Int,
        val lineCapacitySmallUg: Int,
        val lineDashed: String,
        val lineDouble: String
    )

    /**
     * Metrics for the 370-pixel-wide paper. The separator strings are meant to be wider than the
     * paper, and drawing them from a negative x clips them at both edges.
     */
    private val CONFIG_58 = PaperConfig(
        paperWidth = 370,
        lineHeightSmall = 30,
        lineHeightNormal = 34,
        lineHeightLarge = 40,
        lineHeightXl = 48,
        fontSizeSmall = 21f,
        fontSizeNormal = 24f,
        fontSizeLarge = 28f,
        fontSizeXl = 34f,
        lineCapacityXlZh = 10,
        lineCapacityLargeZh = 12,
        lineCapacityNormalZh = 14,
        lineCapacitySmallZh = 17,
        lineCapacityXlUg = 26,
        lineCapacityLargeUg = 32,
        lineCapacityNormalUg = 37,
        lineCapacitySmallUg = 44,
        lineDashed = "--------------------------------------------------",
        lineDouble = "=================================================="
    )

    /**
     * Metrics for the 576-pixel-wide paper, with larger fonts, taller lines and higher per-line
     * capacities than CONFIG_58.
     */
    private val CONFIG_80 = PaperConfig(
        paperWidth = 576,
        lineHeightSmall = 36,
        lineHeightNormal = 42,
        lineHeightLarge = 50,
        lineHeightXl = 60,
        fontSizeSmall = 24f,
        fontSizeNormal = 28f,
        fontSizeLarge = 34f,
        fontSizeXl = 42f,
        lineCapacityXlZh = 17,
        lineCapacityLargeZh = 20,
        lineCapacityNormalZh = 24,
        lineCapacitySmallZh = 28,
        lineCapacityXlUg = 38,
        lineCapacityLargeUg = 47,
        lineCapacityNormalUg = 56,
        lineCapacitySmallUg = 66,
        lineDashed = "--------------------------------------------------------------------------------",
        lineDouble = "================================================================================"
    )

    /**
     * Entry point for the 370-pixel paper. lang is "zh", "ug" or anything else for bilingual, and
     * date is drawn as given.
     */
    fun getBitmap58(
        bill: MoneyStatisticBill,
        date: String,
        lang: String,
        typefaceZh: Typeface,
        typefaceUg: Typeface,
        typefaceNum: Typeface
    ): Bitmap = getBitmap(bill, date, lang, typefaceZh, typefaceUg, typefaceNum, CONFIG_58)

    /**
     * Same as getBitmap58 but uses the 576-pixel metrics.
     */
    fun getBitmap80(
        bill: MoneyStatisticBill,
        date: String,
        lang: String,
        typefaceZh: Typeface,
        typefaceUg: Typeface,
        typefaceNum: Typeface
    ): Bitmap = getBitmap(bill, date, lang, typefaceZh, typefaceUg, typefaceNum, CONFIG_80)

    /**
     * Shared path for both widths. It reads merchant and staff info from LocalSettingUtils on
     * every call, so a receipt always shows the current stored values.
     */
    private fun getBitmap(
        bill: MoneyStatisticBill,
        date: String,
        lang: String,
        typefaceZh: Typeface,
        typefaceUg: Typeface,
        typefaceNum: Typeface,
        config: PaperConfig
    ): Bitmap {
        // Must run before any builder, because the draw helpers dereference the paints with !!.
        initPaints(typefaceZh, typefaceUg, typefaceNum)
        val merchantInfo = LocalSettingUtils.getMerchantInfo()
        val staffInfo = LocalSettingUtils.getStaffInfo()
        // Only the exact strings "zh" and "ug" select single-language output. Any other value,
        // including an empty or upper-case code, produces the bilingual layout.
        return if (lang == "zh") {
            buildBitmapZh(bill, date, merchantInfo, staffInfo, config)
        } else if (lang == "ug") {
            buildBitmapUg(bill, date, merchantInfo, staffInfo, config)
        } else {
            buildBitmapUgZh(bill, date, merchantInfo, staffInfo, config)
        }
    }

    /**
     * Builds the three paints only when one of them is still null. After the first call, typefaces
     * passed later are ignored and the first ones stay in use.
     */
    private fun initPaints(typefaceZh: Typeface, typefaceUg: Typeface, typefaceNum: Typeface) {
        // All three paints are rebuilt together, so a partial null state cannot leave them mixed.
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
    }

    /**
     * One printed payment line, holding a Chinese label, a Uyghur label and an amount.
     */
    private data class PaymentRow(
        val labelZh: String,
        val labelUg: String,
        val amount: Double
    )

    /**
     * Builds the payment lines in a fixed order: WeChat, Alipay, cash, member balance, voucher.
     * Methods whose amount is zero or negative are left out. If every amount is zero, the list is
     * empty.
     */
    private fun buildPaymentRows(bill: MoneyStatisticBill): List<PaymentRow> {
        val rows = mutableListOf<PaymentRow>()
        /**
         * The two WeChat fields are summed into one line. For example, in_wechat 10.0 and
         * in_wechat_personal 5.0 print as a single row of 15.00.
         */
        val wechat = bill.in_wechat + bill.in_wechat_personal
        /**
         * The check runs on the sum, so a negative part can hide a positive one. For example, 10
         * plus -10 prints nothing.
         */
        if (wechat > 0) rows.add(PaymentRow("微信支付", "ئۈندىدار", wechat))
        val alipay = bill.in_alipay + bill.in_alipay_personal
        if (alipay > 0) rows.add(PaymentRow("支付宝", "ئالىپاي", alipay))
        if (bill.in_cash > 0) rows.add(PaymentRow("现金支付", "نەخ پۇل", bill.in_cash))
        if (bill.in_member_balance > 0) rows.add(
            PaymentRow("会员余额", "ئەزا قالدۇقى", bill.in_member_balance)
        )
        if (bill.in_customer_gift > 0) rows.add(
            PaymentRow("代金券抵扣", "سوۋغات پۇلى چىقىرىم", bill.in_customer_gift)
        )
        return rows
    }

    /**
     * Chinese-only layout: centred title, merchant and date row, operator row, double rule,
     * payment rows, double rule, centred total, dashed rule.
     */
    private fun buildBitmapZh(
        bill: MoneyStatisticBill,
        date: String,
        merchantInfo: Merchant,
        staffInfo: Staff,
        config: PaperConfig
    ): Bitmap {
        val receiptSetting = LocalSettingUtils.getReceiptSetting()
        val rows = buildPaymentRows(bill)
        // The height must be known before createBitmap, because the canvas cannot grow. Anything
        // drawn below it is clipped.
        val totalHeight = calculateBitmapHeightZh(receiptSetting, rows.size, config)
        val bitmap = Bitmap.createBitmap(config.paperWidth, totalHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        // The title starts at y = 0. drawTitleZh adds the font size so the first baseline lies
        // inside the bitmap.
        var currentHeight = drawTitleZh("收款统计", 0f, canvas, receiptSetting, config)
        val merchantNameZh = merchantInfo.name_zh
        val staffNameZh = staffInfo.name_zh ?: ""
        // A null staff name_zh was turned into an empty string above, so that row prints the
        // operator label with nothing measured at the right.
        currentHeight = drawTopRestZh(merchantNameZh, date, staffNameZh, currentHeight, canvas, receiptSetting, config)
        currentHeight = drawLineDouble(currentHeight, canvas, config)
        currentHeight = drawSummaryDataZh(rows, currentHeight, canvas, receiptSetting, config)
        currentHeight = drawLineDouble(currentHeight, canvas, config)
        // The total is drawn with paintZh, so the Chinese prefix and the digits share one
        // typeface.
        currentHeight = drawTotalAmount(bill.total_price, currentHeight, canvas, config)
        // The closing dashed rule is the last step, so its returned y is not needed.
        drawLineDashed(currentHeight, canvas, config)
        return bitmap
    }

    /**
     * Uyghur-only layout, mirroring the Chinese one with labels right-aligned and numbers
     * left-aligned.
     */
    private fun buildBitmapUg(
        bill: MoneyStatisticBill,
        date: String,
        merchantInfo: Merchant,
        staffInfo: Staff,
        config: PaperConfig
    ): Bitmap {
        val receiptSetting = LocalSettingUtils.getReceiptSetting()
        val rows = buildPaymentRows(bill)
        // It reuses the Chinese height formula, so the bitmap height here is the same as for the
        // Chinese layout under the same settings.
        val totalHeight = calculateBitmapHeightZh(receiptSetting, rows.size, config)
        val bitmap = Bitmap.createBitmap(config.paperWidth, totalHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        var currentHeight = drawTitleUg("كىرىم ئىستاتىستىكا", 0f, canvas, receiptSetting, config)
        // Falls back to the Chinese merchant name when there is no Uyghur one.
        val merchantNameUg = merchantInfo.name_ug ?: merchantInfo.name_zh
        val staffNameUg = staffInfo.name_ug ?: staffInfo.name_zh ?: ""
        // Staff falls back from Uyghur name to Chinese name to an empty string.
        currentHeight = drawTopRestUg(merchantNameUg, date, staffNameUg, currentHeight, canvas, receiptSetting, config)
        currentHeight = drawLineDouble(currentHeight, canvas, config)
        currentHeight = drawSummaryDataUg(rows, currentHeight, canvas, receiptSetting, config)
        currentHeight = drawLineDouble(currentHeight, canvas, config)
        currentHeight = drawTotalAmount(bill.total_price, currentHeight, canvas, config)
        drawLineDashed(currentHeight, canvas, config)
        return bitmap
    }

    /**
     * Bilingual layout. Titles, names and the total each take one Uyghur line and one Chinese
     * line, and every payment row takes two lines.
     */
    private fun buildBitmapUgZh(
        bill: MoneyStatisticBill,
        date: String,
        merchantInfo: Merchant,
        staffInfo: Staff,
        config: PaperConfig
    ): Bitmap {
        val receiptSetting = LocalSettingUtils.getReceiptSetting()
        val rows = buildPaymentRows(bill)
        // Uses its own height formula, because this layout stacks more lines than the
        // single-language ones.
        val totalHeight = calculateBitmapHeightUgZh(receiptSetting, rows.size, config)
        val bitmap = Bitmap.createBitmap(config.paperWidth, totalHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        // The Uyghur title is drawn above the Chinese one, and both lines use the top size tier.
        var currentHeight = drawTitleUgZh("كىرىم ئىستاتىستىكا", "收款统计", 0f, canvas, receiptSetting, config)
        val merchantNameUg = merchantInfo.name_ug ?: merchantInfo.name_zh
        val merchantNameZh = merchantInfo.name_zh
        val staffNameUg = staffInfo.name_ug ?: staffInfo.name_zh ?: ""
        val staffNameZh = staffInfo.name_zh ?: ""
        currentHeight = drawTopRestUgZh(
            merchantNameUg, merchantNameZh, date, staffNameUg, staffNameZh, currentHeight, canvas, receiptSetting, config
        )
        currentHeight = drawLineDouble(currentHeight, canvas, config)
        currentHeight = drawSummaryDataUgZh(rows, currentHeight, canvas, receiptSetting, config)
        currentHeight = drawLineDouble(currentHeight, canvas, config)
        // Draws a separate Uyghur total label line above the Chinese total line.
        currentHeight = drawTotalAmountUgZh(bill.total_price, currentHeight, canvas, config)
        drawLineDashed(currentHeight, canvas, config)
        return bitmap
    }

    /**
     * Height for the single-language layouts. For example, with CONFIG_58, table_order_info_size 1
     * and 3 rows: 48*2 + 34*3 + 30*2 + 34*3 + 48*3 + 30*2 = 564 pixels.
     */
    private fun calculateBitmapHeightZh(
        receiptSetting: ReceiptSetting,
        rowCount: Int,
        config: PaperConfig
    ): Int {
        // This tier table (Normal, Large, Xl) is one step larger than orderLineHeight (Small,
        // Normal, Large), which is the step the rows actually advance by.
        val restLineHeight = when (receiptSetting.table_order_info_size) {
            1 -> config.lineHeightNormal
            2 -> config.lineHeightLarge
            else -> config.lineHeightXl
        }
        // rowCount is raised to at least 1, so an empty payment list still leaves one row of blank
        // space.
        return config.lineHeightXl * 2 +
            config.lineHeightNormal * 3 +
            config.lineHeightSmall * 2 +
            restLineHeight * rowCount.coerceAtLeast(1) +
            config.lineHeightXl * 3 +
            config.lineHeightSmall * 2
    }

    /**
     * Height for the bilingual layout. For example, with CONFIG_80, top size 2, order size 1 and 2
     * rows: 42 + 50*3 + 50*5 + 36*2 + 36*2*2 + (42 + 60*3 + 10) + 36 = 926 pixels.
     */
    private fun calculateBitmapHeightUgZh(
        receiptSetting: ReceiptSetting,
        rowCount: Int,
        config: PaperConfig
    ): Int {
        val topHeight = when (receiptSetting.table_top_info_size) {
            1 -> config.lineHeightNormal
            2 -> config.lineHeightLarge
            else -> config.lineHeightXl
        }
        // The row term is doubled because drawSummaryDataUgZh puts the labels on one line and the
        // amount on the next.
        val restLineHeight = when (receiptSetting.table_order_info_size) {
            1 -> config.lineHeightSmall
            2 -> config.lineHeightNormal
            else -> config.lineHeightLarge
        }
        // 每行数据占两行（名称 + 金额）
        return (
            config.fontSizeXl +
            topHeight * 3 +
            topHeight * 5 +
            config.lineHeightSmall * 2 +
            restLineHeight * rowCount.coerceAtLeast(1) * 2 +
            (config.fontSizeXl + config.lineHeightXl * 3 + 10) +
            config.lineHeightSmall
        ).toInt()
    }

    /**
     * Centres the Chinese title using the top size tier and the Chinese line capacity.
     */
    private fun drawTitleZh(
        txt: String,
        y: Float,
        canvas: Canvas,
        receiptSetting: ReceiptSetting,
        config: PaperConfig
    ): Float {
        val fontSize = topFontSize(receiptSetting, config)
        val lineHeight = topLineHeight(receiptSetting, config)
        val lineCapacity = topLineCapacityZh(receiptSetting, config)
        return drawCenteredLines(txt, y, canvas, fontSize, lineHeight, lineCapacity, paintZh!!, config)
    }

    private fun drawTitleUg(
        txt: String,
        y: Float,
        canvas: Canvas,
        receiptSetting: ReceiptSetting,
        config: PaperConfig
    ): Float {
        val fontSize = topFontSize(receiptSetting, config)
        val lineHeight = topLineHeight(receiptSetting, config)
        val lineCapacity = topLineCapacityUg(receiptSetting, config)
        return drawCenteredLines(txt, y, canvas, fontSize, lineHeight, lineCapacity, paintUg!!, config)
    }

    /**
     * Draws the Uyghur text and then the Chinese text as centred, line-wrapped blocks at the same
     * size. Unlike drawCenteredLines, an empty text here draws no lines at all.
     */
    private fun drawTitleUgZh(
        txtUg: String,
        txtZh: String,
        y: Float,
        canvas: Canvas,
        receiptSetting: ReceiptSetting,
        config: PaperConfig
    ): Float {
        val fontSize = topFontSize(receiptSetting, config)
        val lineHeight = topLineHeight(receiptSetting, config)
        val lineCapacityUg = topLineCapacityUg(receiptSetting, config)
        val capacityZh = topLineCapacityZh(receiptSetting, config)

        // The first baseline sits one font size below y, so the glyphs hang inside the area that
        // starts at y.
        var currentHeight = y + fontSize
        val bounds = Rect()
        paintUg!!.textSize = fontSize
        paintZh!!.textSize = fontSize

        // The text is split by character count, not by measured width. For example, 30 characters
        // at capacity 26 give ceil(30/26) = 2 lines of 26 and 4 characters.
        val linesCountUg = ceil(txtUg.length.toFloat() / lineCapacityUg).toInt()
        var tempTxt = txtUg.length
        for (i in 0 until linesCountUg) {
            val lineLen = minOf(tempTxt, lineCapacityUg)
            // Each slice starts at i * capacity, and lineLen shrinks only on the last pass, so the
            // substring never runs past the end.
            val lineTxt = txtUg.substring(i * lineCapacityUg, i * lineCapacityUg + lineLen)
            paintUg!!.getTextBounds(lineTxt, 0, lineTxt.length, bounds)
            val x = ((config.paperWidth - bounds.width()) / 2).toFloat()
            canvas.drawText(lineTxt, x, currentHeight, paintUg!!)
            currentHeight += lineHeight
            tempTxt -= lineLen
        }

        val linesCountZh = ceil(txtZh.length.toFloat() / capacityZh).toInt()
        tempTxt = txtZh.length
        for (i in 0 until linesCountZh) {
            val lineLen = minOf(tempTxt, capacityZh)
            val lineTxt = txtZh.substring(i * capacityZh, i * capacityZh + lineLen)
            paintZh!!.getTextBounds(lineTxt, 0, lineTxt.length, bounds)
            val x = ((config.paperWidth - bounds.width()) / 2).toFloat()
            canvas.drawText(lineTxt, x, currentHeight, paintZh!!)
            currentHeight += lineHeight
            tempTxt -= lineLen
        }

        // The extra lineHeight leaves one blank line under the title block.
        return currentHeight + lineHeight
    }

    /**
     * Wraps txt into centred lines of at most lineCapacity characters. For example, the title
     * "收款统计" with capacity 14 and size tier 1 on CONFIG_58 draws one line at baseline 24 and
     * returns 24 + 34 + 34 = 92.
     */
    private fun drawCenteredLines(
        txt: String,
        y: Float,
        canvas: Canvas,
        fontSize: Float,
        lineHeight: Int,
        lineCapacity: Int,
        paint: Paint,
        config: PaperConfig
    ): Float {
        // coerceAtLeast(1) makes an empty text still consume one line and its trailing gap, so
        // following blocks keep their position.
        val linesCount = ceil(txt.length.toFloat() / lineCapacity).toInt().coerceAtLeast(1)
        // The baseline is offset by the font size so text drawn at y = 0 is not cut off at the
        // top.
        var currentHeight = y + fontSize
        val bounds = Rect()
        paint.textSize = fontSize
        var tempTxt = txt.length
        for (i in 0 until linesCount) {
            val lineLen = minOf(tempTxt, lineCapacity)
            val lineTxt = txt.substring(i * lineCapacity, i * lineCapacity + lineLen)
            paint.getTextBounds(lineTxt, 0, lineTxt.length, bounds)
            val x = ((config.paperWidth - bounds.width()) / 2).toFloat()
            canvas.drawText(lineTxt, x, currentHeight, paint)
            currentHeight += lineHeight
            tempTxt -= lineLen
        }
        // One extra lineHeight of spacing follows the last line.
        return currentHeight + lineHeight
    }

    /**
     * Draws two rows: the merchant name on the left with the date on the right, then the operator
     * label on the left with the staff name on the right. It returns y plus two line heights.
     */
    private fun drawTopRestZh(
        merchantName: String,
        date: String,
        staffName: String,
        y: Float,
        canvas: Canvas,
        receiptSetting: ReceiptSetting,
        config: PaperConfig
    ): Float {
        val fontSize = restFontSize(receiptSetting, config)
        val lineHeight = restLineHeight(receiptSetting, config)
        val bounds = Rect()

        paintZh!!.textSize = fontSize
        paintNum!!.textSize = fontSize
        // The text is drawn at the incoming y as its baseline, which relies on the title's
        // trailing gap for spacing.
        canvas.drawText(merchantName, 0f, y, paintZh!!)
        paintNum!!.getTextBounds(date, 0, date.length, bounds)
        // The date is right-aligned with a 4-pixel margin. Measuring with paintNum matters because
        // the date is drawn in the numeral typeface.
        val x = config.paperWidth - bounds.width() - 4f
        canvas.drawText(date, x, y, paintNum!!)

        // restLineHeight and restFontSize are keyed on table_top_info_size, so this header block
        // scales with the top setting, not the order setting.
        val currentHeight = y + lineHeight
        canvas.drawText("操作员", 0f, currentHeight, paintZh!!)
        paintZh!!.getTextBounds(staffName, 0, staffName.length, bounds)
        // The staff name is right-aligned flush to the edge, with no margin.
        val staffX = (config.paperWidth - bounds.width()).toFloat()
        canvas.drawText(staffName, staffX, currentHeight, paintZh!!)

        return currentHeight + lineHeight
    }

    /**
     * Uyghur header: the sides are mirrored compared with drawTopRestZh. The merchant name and the
     * operator label are right-aligned, and the date and staff name are at the left edge.
     */
    private fun drawTopRestUg(
        merchantName: String,
        date: String,
        staffName: String,
        y: Float,
        canvas: Canvas,
        receiptSetting: ReceiptSetting,
        config: PaperConfig
    ): Float {
        val fontSize = restFontSize(receiptSetting, config)
        val lineHeight = restLineHeight(receiptSetting, config)
        val bounds = Rect()

        paintUg!!.textSize = fontSize
        paintNum!!.textSize = fontSize
        paintUg!!.getTextBounds(merchantName, 0, merchantName.length, bounds)
        // Right alignment subtracts the measured text width from the paper width.
        val x = (config.paperWidth - bounds.width()).toFloat()
        canvas.drawText(merchantName, x, y, paintUg!!)
        // The date is left-aligned at x = 0 with no margin, unlike the Chinese layout.
        canvas.drawText(date, 0f, y, paintNum!!)

        val currentHeight = y + lineHeight
        // 乌语：操作员
        paintUg!!.getTextBounds("مەشغۇلات قىلغۇچى", 0, 16, bounds)
        // The operator label is measured on each call, because textSize comes from the current
        // tier.
        val accX = (config.paperWidth - bounds.width()).toFloat()
        canvas.drawText("مەشغۇلات قىلغۇچى", accX, currentHeight, paintUg!!)
        canvas.drawText(staffName, 0f, currentHeight, paintUg!!)

        return currentHeight + lineHeight
    }

    /**
     * Bilingual header over five lines: centred Uyghur merchant name, centred Chinese merchant
     * name, right-aligned date, an operator label row with Uyghur on the left and Chinese on the
     * right, then a staff name row laid out the same way.
     */
    private fun drawTopRestUgZh(
        merchantNameUg: String,
        merchantNameZh: String,
        date: String,
        staffNameUg: String,
        staffNameZh: String,
        y: Float,
        canvas: Canvas,
        receiptSetting: ReceiptSetting,
        config: PaperConfig
    ): Float {
        val fontSize = restFontSize(receiptSetting, config)
        val lineHeight = restLineHeight(receiptSetting, config)
        val bounds = Rect()

        paintUg!!.textSize = fontSize
        paintZh!!.textSize = fontSize
        paintNum!!.textSize = fontSize

        // 乌语商家名
        paintUg!!.getTextBounds(merchantNameUg, 0, merchantNameUg.length, bounds)
        // Centring uses integer division of the leftover width, so odd gaps round toward the left.
        val ugX = ((config.paperWidth - bounds.width()) / 2).toFloat()
        canvas.drawText(merchantNameUg, ugX, y, paintUg!!)

        var currentHeight = y + lineHeight
        // 中文商家名
        paintZh!!.getTextBounds(merchantNameZh, 0, merchantNameZh.length, bounds)
        val zhX = ((config.paperWidth - bounds.width()) / 2).toFloat()
        canvas.drawText(merchantNameZh, zhX, currentHeight, paintZh!!)

        currentHeight += lineHeight
        // 日期
        paintNum!!.getTextBounds(date, 0, date.length, bounds)
        // Same 4-pixel right margin for the date as in the Chinese header.
        val numX = config.paperWidth - bounds.width() - 4f
        canvas.drawText(date, numX, currentHeight, paintNum!!)

        currentHeight += lineHeight
        // 乌语：操作员
        canvas.drawText("مەشغۇلات قىلغۇچى", 0f, currentHeight, paintUg!!)
        // 中文：操作员
        paintZh!!.getTextBounds("操作员", 0, 3, bounds)
        // The Chinese operator label is right-aligned by its measured width.
        val accX = (config.paperWidth - bounds.width()).toFloat()
        canvas.drawText("操作员", accX, currentHeight, paintZh!!)

        // The staff names go on their own line below the labels, which is why this header takes
        // one more line than the height formula's single-language rows.
        currentHeight += lineHeight
        // 乌语操作员名
        paintUg!!.getTextBounds(staffNameUg, 0, staffNameUg.length, bounds)
        canvas.drawText(staffNameUg, 0f, currentHeight, paintUg!!)
        // 中文操作员名
        paintZh!!.getTextBounds(staffNameZh, 0, staffNameZh.length, bounds)
        val zhOpX = (config.paperWidth - bounds.width()).toFloat()
        canvas.drawText(staffNameZh, zhOpX, currentHeight, paintZh!!)

        return currentHeight + lineHeight
    }

    /**
     * Draws one row per payment: the Chinese label at the left and the amount right-aligned. It
     * returns the y after the last row, or startY unchanged when rows is empty.
     */
    private fun drawSummaryDataZh(
        rows: List<PaymentRow>,
        startY: Float,
        canvas: Canvas,
        receiptSetting: ReceiptSetting,
        config: PaperConfig
    ): Float {
        val fontSize = orderFontSize(receiptSetting, config)
        val lineHeight = orderLineHeight(receiptSetting, config)
        val bounds = Rect()

        paintZh!!.textSize = fontSize
        paintNum!!.textSize = fontSize

        var y = startY
        // The first row's baseline is startY itself, the y returned by drawLineDouble.
        for (row in rows) {
            canvas.drawText(row.labelZh, 0f, y, paintZh!!)
            // For example, an amount of 12.5 formats as "￥12.50". String.format uses the default
            // locale, so the decimal separator follows the device locale.
            val amtStr = "￥%.2f".format(row.amount)
            paintNum!!.getTextBounds(amtStr, 0, amtStr.length, bounds)
            val amtX = (config.paperWidth - bounds.width()).toFloat()
            canvas.drawText(amtStr, amtX, y, paintNum!!)
            y += lineHeight
        }
        return y
    }

    /**
     * Uyghur rows: the label is right-aligned and the amount is at x = 0, mirroring
     * drawSummaryDataZh.
     */
    private fun drawSummaryDataUg(
        rows: List<PaymentRow>,
        startY: Float,
        canvas: Canvas,
        receiptSetting: ReceiptSetting,
        config: PaperConfig
    ): Float {
        val fontSize = orderFontSize(receiptSetting, config)
        val lineHeight = orderLineHeight(receiptSetting, config)
        val bounds = Rect()

        paintUg!!.textSize = fontSize
        paintNum!!.textSize = fontSize

        var y = startY
        for (row in rows) {
            paintUg!!.getTextBounds(row.labelUg, 0, row.labelUg.length, bounds)
            // The label is measured with paintUg at the order font size set just above.
            val labelX = (config.paperWidth - bounds.width()).toFloat()
            canvas.drawText(row.labelUg, labelX, y, paintUg!!)
            val amtStr = "￥%.2f".format(row.amount)
            // The amount is left-aligned, so it is not measured.
            canvas.drawText(amtStr, 0f, y, paintNum!!)
            y += lineHeight
        }
        return y
    }

    /**
     * Bilingual rows take two lines each: the Uyghur label on the right and the Chinese label on
     * the left, then the amount right-aligned on the next line.
     */
    private fun drawSummaryDataUgZh(
        rows: List<PaymentRow>,
        startY: Float,
        canvas: Canvas,
        receiptSetting: ReceiptSetting,
        config: PaperConfig
    ): Float {
        val fontSize = orderFontSize(receiptSetting, config)
        val lineHeight = orderLineHeight(receiptSetting, config)
        val bounds = Rect()

        paintUg!!.textSize = fontSize
        paintZh!!.textSize = fontSize
        paintNum!!.textSize = fontSize

        var y = startY
        for (row in rows) {
            // 乌语名称：右侧
            paintUg!!.getTextBounds(row.labelUg, 0, row.labelUg.length, bounds)
            val ugLabelX = (config.paperWidth - bounds.width()).toFloat()
            canvas.drawText(row.labelUg, ugLabelX, y, paintUg!!)
            // 中文名称：左侧
            canvas.drawText(row.labelZh, 0f, y, paintZh!!)
            // The step happens between the labels and the amount, so each row advances 2 *
            // lineHeight in total.
            y += lineHeight
            // 金额：右侧
            val amtStr = "￥%.2f".format(row.amount)
            paintNum!!.getTextBounds(amtStr, 0, amtStr.length, bounds)
            val amtX = (config.paperWidth - bounds.width()).toFloat()
            canvas.drawText(amtStr, amtX, y, paintNum!!)
            // After the last row, y already points to where the next block starts.
            y += lineHeight
        }
        return y
    }

    /**
     * Draws a centred "总计" total line at the Xl size, using paintZh for the whole string.
     */
    private fun drawTotalAmount(
        totalAmount: Double,
        y: Float,
        canvas: Canvas,
        config: PaperConfig
    ): Float {
        val totalStr = "总计: ￥%.2f".format(totalAmount)
        paintZh!!.textSize = config.fontSizeXl
        paintNum!!.textSize = config.fontSizeXl
        val bounds = Rect()
        paintZh!!.getTextBounds(totalStr, 0, totalStr.length, bounds)
        // The baseline is the Xl font size plus 10 pixels below y. For example, with CONFIG_58,
        // that is y + 44.
        val currentHeight = y + config.fontSizeXl + 10f
        // This makes sure the total is drawn bold on the shared paint.
        paintZh!!.isFakeBoldText = true
        val x = ((config.paperWidth - bounds.width()) / 2).toFloat()
        canvas.drawText(totalStr, x, currentHeight, paintZh!!)
        // paintZh is left bold, as initPaints made it, so later text and later receipts keep the
        // bold style.
        // It reserves three Xl line heights no matter where the text was drawn. For example, with
        // CONFIG_58, that is y + 144.
        return y + config.lineHeightXl * 3
    }

    /**
     * Draws a centred Uyghur total label, then the centred Chinese total line with the amount,
     * each one Xl line height apart.
     */
    private fun drawTotalAmountUgZh(
        totalAmount: Double,
        y: Float,
        canvas: Canvas,
        config: PaperConfig
    ): Float {
        val totalStr = "总计: ￥%.2f".format(totalAmount)
        paintUg!!.textSize = config.fontSizeXl
        paintZh!!.textSize = config.fontSizeXl
        val bounds = Rect()

        // The first baseline uses the same Xl font size plus 10 offset as drawTotalAmount.
        var currentHeight = y + config.fontSizeXl + 10f
        // 乌语：جەمئىي
        paintUg!!.getTextBounds("جەمئىي", 0, 6, bounds)
        val ugX = ((config.paperWidth - bounds.width()) / 2).toFloat()
        canvas.drawText("جەمئىي", ugX, currentHeight, paintUg!!)
        // Unlike drawTotalAmount, the returned y follows the lines actually drawn: the baseline
        // offset plus two Xl line heights.
        currentHeight += config.lineHeightXl
        // 中文：总计
        paintZh!!.getTextBounds(totalStr, 0, totalStr.length, bounds)
        val zhX = ((config.paperWidth - bounds.width()) / 2).toFloat()
        canvas.drawText(totalStr, zhX, currentHeight, paintZh!!)
        currentHeight += config.lineHeightXl

        // That is y + fontSizeXl + 10 + 2 * lineHeightXl. For example, with CONFIG_80, that is y +
        // 172.
        return currentHeight
    }

    /**
     * Draws the dashed separator string centred at baseline y in the small size. When the string
     * is wider than the paper, x is negative and both ends are clipped.
     */
    private fun drawLineDashed(y: Float, canvas: Canvas, config: PaperConfig): Float {
        paintZh!!.textSize = config.fontSizeSmall
        val rect = Rect()
        paintZh!!.getTextBounds(config.lineDashed, 0, config.lineDashed.length, rect)
        val x = (config.paperWidth - rect.width()) / 2f
        canvas.drawText(config.lineDashed, x, y, paintZh!!)
        return y + config.lineHeightSmall
    }

    /**
     * Same as drawLineDashed but with the double-rule string. Both advance y by lineHeightSmall.
     */
    private fun drawLineDouble(y: Float, canvas: Canvas, config: PaperConfig): Float {
        paintZh!!.textSize = config.fontSizeSmall
        val rect = Rect()
        paintZh!!.getTextBounds(config.lineDouble, 0, config.lineDouble.length, rect)
        val x = (config.paperWidth - rect.width()) / 2f
        canvas.drawText(config.lineDouble, x, y, paintZh!!)
        return y + config.lineHeightSmall
    }

    // ===== 字体尺寸辅助函数 =====

    private fun topFontSize(receiptSetting: ReceiptSetting, config: PaperConfig): Float {
        // Maps table_top_info_size to a title font: 1 gives Normal, 2 gives Large, and any other
        // value, including 0 or negative, gives Xl.
        return when (receiptSetting.table_top_info_size) {
            1 -> config.fontSizeNormal
            2 -> config.fontSizeLarge
            else -> config.fontSizeXl
        }
    }

    /**
     * The title line step uses the same tier mapping as topFontSize, so font size and spacing grow
     * together.
     */
    private fun topLineHeight(receiptSetting: ReceiptSetting, config: PaperConfig): Int {
        return when (receiptSetting.table_top_info_size) {
            1 -> config.lineHeightNormal
            2 -> config.lineHeightLarge
            else -> config.lineHeightXl
        }
    }

    /**
     * Characters per Chinese title line for each tier. Larger fonts fit fewer characters.
     */
    private fun topLineCapacityZh(receiptSetting: ReceiptSetting, config: PaperConfig): Int {
        return when (receiptSetting.table_top_info_size) {
            1 -> config.lineCapacityNormalZh
            2 -> config.lineCapacityLargeZh
            else -> config.lineCapacityXlZh
        }
    }

    /**
     * Characters per Uyghur title line, using the same tier mapping as the Chinese capacity.
     */
    private fun topLineCapacityUg(receiptSetting: ReceiptSetting, config: PaperConfig): Int {
        return when (receiptSetting.table_top_info_size) {
            1 -> config.lineCapacityNormalUg
            2 -> config.lineCapacityLargeUg
            else -> config.lineCapacityXlUg
        }
    }

    /**
     * Header-row font, keyed on the top setting but one tier smaller than the title: 1 gives
     * Small, 2 gives Normal, otherwise Large.
     */
    private fun restFontSize(receiptSetting: ReceiptSetting, config: PaperConfig): Float {
        return when (receiptSetting.table_top_info_size) {
            1 -> config.fontSizeSmall
            2 -> config.fontSizeNormal
            else -> config.fontSizeLarge
        }
    }

    /**
     * The header-row line step, matching restFontSize's tiers.
     */
    private fun restLineHeight(receiptSetting: ReceiptSetting, config: PaperConfig): Int {
        return when (receiptSetting.table_top_info_size) {
            1 -> config.lineHeightSmall
            2 -> config.lineHeightNormal
            else -> config.lineHeightLarge
        }
    }

    /**
     * Payment-row font, keyed on table_order_info_size: 1 gives Small, 2 gives Normal, otherwise
     * Large.
     */
    private fun orderFontSize(receiptSetting: ReceiptSetting, config: PaperConfig): Float {
        return when (receiptSetting.table_order_info_size) {
            1 -> config.fontSizeSmall
            2 -> config.fontSizeNormal
            else -> config.fontSizeLarge
        }
    }

    /**
     * The payment-row line step used by the drawSummaryData helpers, matching orderFontSize's
     * tiers.
     */
    private fun orderLineHeight(receiptSetting: ReceiptSetting, config: PaperConfig): Int {
        return when (receiptSetting.table_order_info_size) {
            1 -> config.lineHeightSmall
            2 -> config.lineHeightNormal
            else -> config.lineHeightLarge
        }
    }
}
