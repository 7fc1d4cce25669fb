/*
 * Renders a shift-handover receipt into a white RGB_565 bitmap at one of two printer pixel widths.
 * The two public entry points only choose the width and delegate to getBitmap. getBitmap resolves
 * names by language, collects amount rows through buildRows and estimates the bitmap height, then
 * draws from top to bottom. Each draw helper takes the current y, draws one line and returns the
 * next y, so the calls must stay chained in order. The three Paint fields are shared across calls,
 * and each helper overwrites their textSize before drawing.
 */
package cn.com.garmerio.psr_bar.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import cn.com.garmerio.psr_bar.network.api.ShiftBillReply

/**
 * 交班小票图片生成器
 */
object ShiftReceiptImageUtils {
    /**
     * Passed on as paperWidth; every x position for centering or right alignment is computed from
     * this value.
     */
    private const val WIDTH_58 = 384
    private const val WIDTH_80 = 576

    fun getBitmap58(
        bill: ShiftBillReply,
        lang: String,
        typefaceZh: Typeface,
        typefaceUg: Typeface,
        typefaceNum: Typeface
    ): Bitmap = getBitmap(bill, lang, typefaceZh, typefaceUg, typefaceNum, WIDTH_58)

    fun getBitmap80(
        bill: ShiftBillReply,
        lang: String,
        typefaceZh: Typeface,
        typefaceUg: Typeface,
        typefaceNum: Typeface
    ): Bitmap = getBitmap(bill, lang, typefaceZh, typefaceUg, typefaceNum, WIDTH_80)

    /**
     * Created by initPaints on the first render and kept for later renders; once all three exist,
     * typefaces passed in later calls are not applied.
     */
    private var paintZh: Paint? = null
    private var paintUg: Paint? = null
    private var paintNum: Paint? = null

    /** 渲染交班小票，paperWidth 为纸宽（像素） */
    private fun getBitmap(
        bill: ShiftBillReply,
        lang: String,
        typefaceZh: Typeface,
        typefaceUg: Typeface,
        typefaceNum: Typeface,
        paperWidth: Int
    ): Bitmap {
        initPaints(typefaceZh, typefaceUg, typefaceNum)

        val merchantInfo = LocalSettingUtils.getMerchantInfo()

        // For "ug", an empty Uyghur name falls back to the Chinese one, and any language other
        // than "zh" or "ug" uses the Chinese name.
        val shopName = when (lang) {
            "zh" -> merchantInfo.name_zh
            "ug" -> {
                val name_ug = merchantInfo.name_ug
                if (name_ug.isEmpty()) merchantInfo.name_zh else name_ug
            }

            else -> merchantInfo.name_zh
        }
        val handlerName = when (lang) {
            "zh" -> bill.staff_name_zh
            "ug" -> {
                val staff_name_ug = bill.staff_name_ug
                if (staff_name_ug.isEmpty()) bill.staff_name_zh else staff_name_ug
            }

            else -> bill.staff_name_zh
        }

        // Selects the Uyghur labels and paintUg; every other language value gets the Chinese
        // labels and paintZh.
        val isUg = "ug" == lang

        val line1 = "================================"
        val line2 = "--------------------------------"

        val headerTitle = if (isUg) {
            "\u0626\u0649\u0633\u0645\u06d0\u0646\u0627 \u062a\u0627\u067e\u0634\u06c7\u0631\u06c7\u0634 \u0642\u0649\u0633\u0642\u06d5 \u062f\u0648\u0643\u0649\u0644\u0627\u062a\u0649"
        } else {
            "交班小票"
        }

        val rowData = buildRows(bill, isUg)

        val pad = 12f
        val lineHeight = 34f
        val fontSize = 24f

        // 行数 + 8 行固定内容估算高度
        val height = ((rowData.size + 8) * lineHeight + 60).toInt().coerceAtLeast(240)

        val bitmap = Bitmap.createBitmap(paperWidth, height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        // Drawing cursor: each helper adds the font size to y to get the baseline, then returns
        // the top of the next line.
        var y = 30f
        // Both paints are non-null here because initPaints ran at the start of this call.
        val paintTextForLang = if (isUg) paintUg!! else paintZh!!

        y = drawCentered(headerTitle, y, canvas, paintTextForLang, lineHeight, paperWidth)
        // The header is drawn at lineHeight (34) as its text size, while the shop name uses 24.
        y = drawCentered(shopName, y, canvas, paintTextForLang, fontSize, paperWidth)

        val handlerLabel = if (isUg) "خىزمەتچى" else "员工"
        y = drawLeftRight(handlerLabel, handlerName, y, canvas, paintTextForLang, paintNum!!, fontSize, paperWidth, pad)
        val startLabel = if (isUg) "باشلىنىش" else "开始"
        // take(19) keeps at most the first 19 characters of each shift time string; shorter
        // strings pass through unchanged.
        y = drawLeftRight(startLabel, bill.shift_start.take(19), y, canvas, paintTextForLang, paintNum!!, fontSize, paperWidth, pad)
        val endLabel = if (isUg) "ئاخىرلىشىش" else "结束"
        y = drawLeftRight(endLabel, bill.shift_end.take(19), y, canvas, paintTextForLang, paintNum!!, fontSize, paperWidth, pad)

        y = drawSeparator(line1, y, canvas, paintNum!!, paperWidth)

        for (row in rowData) {
            y = drawLeftRight(row.first, row.second, y, canvas, paintTextForLang, paintNum!!, fontSize, paperWidth, pad)
        }

        y = drawSeparator(line1, y, canvas, paintNum!!, paperWidth)

        val totalLabel = if (isUg) "\u062c\u06d5\u0645\u0626\u0649\u064a: \uffe5" else "应收合计: ￥"
        // String.format uses the default locale, which decides the decimal separator.
        val totalValue = "%.2f".format(bill.order_amount)
        y = drawCentered(totalLabel + totalValue, y, canvas, paintTextForLang, 30f, paperWidth)
        // The returned y is dropped because nothing is drawn after the closing separator.
        drawSeparator(line2, y, canvas, paintNum!!, paperWidth)

        return bitmap
    }

    /** 初始化画笔（中文/维吾尔文/数字字体分离） */
    private fun initPaints(typefaceZh: Typeface, typefaceUg: Typeface, typefaceNum: Typeface) {
        // New paints are built only while any field is still null; otherwise the existing ones are
        // reused.
        if (paintZh == null || paintUg == null || paintNum == null) {
            paintZh = Paint().apply {
                typeface = typefaceZh
                isAntiAlias = true
                color = 0xFF000000.toInt()
            }
            paintUg = Paint().apply {
                typeface = typefaceUg
                isAntiAlias = true
                color = 0xFF000000.toInt()
            }
            paintNum = Paint().apply {
                typeface = typefaceNum
                isAntiAlias = true
                color = 0xFF000000.toInt()
            }
        }
    }

    /** 居中绘制一行文本 */
    private fun drawCentered(text: String, y: Float, canvas: Canvas, paint: Paint, fontSize: Float, paperWidth: Int): Float {
        // This changes the shared paint's size, so every other caller sets its own size first.
        // Centering uses the measured bounds width: text 200 px wide on a 384 px page starts at x
        // = 92. The next y is the baseline plus a 12 px gap.
        paint.textSize = fontSize
        val m = Rect()
        paint.getTextBounds(text, 0, text.length, m)
        val x = (paperWidth - m.width()) / 2f
        canvas.drawText(text, x, y + fontSize, paint)
        return y + fontSize + 12
    }

    /** 左右两端对齐绘制一行 */
    private fun drawLeftRight(
        left: String,
        right: String,
        y: Float,
        canvas: Canvas,
        paintText: Paint,
        paintNum: Paint,
        fontSize: Float,
        paperWidth: Int,
        pad: Float
    ): Float {
        // The label is drawn with the language paint at x = pad. The value is measured with
        // paintNum and right-aligned: a 100 px value on 384 px paper starts at x = 384 − 100 − 12
        // = 272. For size 24 each row advances 34 px, which matches lineHeight in the height
        // estimate.
        paintText.textSize = fontSize
        paintNum.textSize = fontSize
        var newY = y + fontSize
        canvas.drawText(left, pad, newY, paintText)
        val m = Rect()
        paintNum.getTextBounds(right, 0, right.length, m)
        canvas.drawText(right, paperWidth - m.width() - pad, newY, paintNum)
        newY += 10
        return newY
    }

    /** 分割线绘制 */
    private fun drawSeparator(line: String, y: Float, canvas: Canvas, paintNum: Paint, paperWidth: Int): Float {
        // Separators always use a fixed size of 16, so each one advances y by 26 in total.
        paintNum.textSize = 16f
        val m = Rect()
        paintNum.getTextBounds(line, 0, line.length, m)
        val x = (paperWidth - m.width()) / 2f
        val newY = y + 16
        canvas.drawText(line, x, newY, paintNum)
        return newY + 10
    }

    /** 构建金额行数据：label / value 两列 */
    private fun buildRows(bill: ShiftBillReply, isUg: Boolean): List<Pair<String, String>> {
        // Rows print in the order they are added. The first four rows are always present, and the
        // later ones appear only when positive or non-null.
        val fmt = "%.2f"
        val rows = ArrayList<Pair<String, String>>()

        rows.add(buildRowsLabel(isUg, "已结单数", "تالون سانى") to bill.order_count.toString())
        rows.add(buildRowsLabel(isUg, "微信支付", "ئۈندىدار") to fmt.format(bill.in_wechat))
        rows.add(buildRowsLabel(isUg, "支付宝", "ئالىپاي") to fmt.format(bill.in_alipay))
        rows.add(buildRowsLabel(isUg, "现金支付", "نەخ پۇل") to fmt.format(bill.in_cash))

        if (bill.in_member_balance > 0) {
            rows.add(buildRowsLabel(isUg, "会员余额", "ئەزا قالدۇقى") to fmt.format(bill.in_member_balance))
        }
        if (bill.in_customer_gift > 0) {
            rows.add(buildRowsLabel(isUg, "赠送金", "\u0633\u0648\u06cb\u063a\u0627\u062a \u067e\u06c7\u0644\u0649") to fmt.format(bill.in_customer_gift))
        }
        if (bill.in_recharge > 0) {
            rows.add(buildRowsLabel(isUg, "会员储值", "ئەزا پۇل قاچىلاش") to fmt.format(bill.in_recharge))
        }

        // The value joins the count and the amount with a slash, so a count of 3 and an amount of
        // 45.5 print as "3/45.50".
        if (bill.uncollected_count > 0) {
            rows.add(
                buildRowsLabel(isUg, "未收款挂单", "\u0626\u06d0\u0644\u0649\u0646\u0645\u0649\u063a\u0627\u0646") to "${bill.uncollected_count}/${fmt.format(bill.uncollected_amount)}"
            )
        }

        val handover = bill.handover_cash
        if (handover != null) {
            rows.add(buildRowsLabel(isUg, "上交现金", "تاپشۇرۇلغان نەخ پۇل") to fmt.format(handover.toDouble()))
        }
        val keepCash = bill.keep_cash
        if (keepCash != null) {
            rows.add(buildRowsLabel(isUg, "钱箱留底", "قالدۇرۇلغان نەخ پۇل") to fmt.format(keepCash.toDouble()))
        }
        val cashDiff = bill.cash_diff
        if (cashDiff != null) {
            val value = cashDiff.toDouble()
            // The ±0.004 band gives the balanced label to any difference that prints as 0.00. For
            // example, 0.003 gets the last branch's label, while 0.01 gets the first.
            val label = when {
                value > 0.004 -> if (isUg) "ئارتۇق پۇل" else "长款"
                value < -0.004 -> if (isUg) "كەم پۇل" else "短款"
                else -> if (isUg) "تەڭپۇڭ" else "对平"
            }
            rows.add(label to fmt.format(value))
        }

        return rows
    }

    /**
     * Returns ugText only when isUg is true; otherwise it returns the Chinese text.
     */
    private fun buildRowsLabel(isUg: Boolean, zh: String, ugText: String): String =
        if (isUg) ugText else zh
}
