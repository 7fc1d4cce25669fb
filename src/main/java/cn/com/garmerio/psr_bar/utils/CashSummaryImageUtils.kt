/*
 * Renders a day's statistics as a 370-pixel-wide bitmap of black text on white, in Chinese,
 * Uyghur, or both languages stacked. getBimap builds three shared paints for Chinese text, Uyghur
 * text and digits, then reads merchant, staff and receipt settings through LocalSettingUtils. It
 * hands off to one builder per language. Each builder first computes the bitmap height from the
 * positive amounts, then draws top to bottom: title, merchant/date/staff block, double rule,
 * summary rows, double rule, total, dashed rule. Every helper takes the current baseline y, sets
 * textSize on the shared paints it uses, draws, and returns the next y, so the calls must stay in
 * this order.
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
 * Holds no per-call state beyond the three cached paints. All layout math is in pixels against
 * PAPER_WIDTH, with the x given to drawText used as the left edge and the y as the text baseline.
 */
object CashSummaryImageUtils {

    // 纸张宽度像素
    private const val PAPER_WIDTH = 370

    /**
     * Titles are wrapped by counting characters against these limits, not by measuring pixel
     * width. The receipt setting's table_top_info_size code picks which limit applies.
     */
    private const val LINE_CAPACITY_XL_ZH = 10   // 大大小一行可以容纳多少个中文字
    private const val LINE_CAPACITY_LARGE_ZH = 12
    private const val LINE_CAPACITY_NORMAL_ZH = 14
    private const val LINE_CAPACITY_SMALL_ZH = 17

    /**
     * Uyghur titles get larger limits than Chinese ones at the same size code, e.g. 37 against 14
     * for code 1. A 20-character Uyghur title therefore stays on one line, while a 20-character
     * Chinese title splits into 14 + 6.
     */
    private const val LINE_CAPACITY_XL_UG = 26   // 大大小一行可以容纳多少个维语字
    private const val LINE_CAPACITY_LARGE_UG = 32
    private const val LINE_CAPACITY_NORMAL_UG = 37
    private const val LINE_CAPACITY_SMALL_UG = 44

    // 字体大小
    private const val FONT_SIZE_XL = 34f      // 大大小号字体
    private const val FONT_SIZE_LARGE = 28f   // 大号字体
    private const val FONT_SIZE_NORMAL = 24f  // 一般
    private const val FONT_SIZE_SMALL = 21f

    // 文字行高
    private const val LINE_HEIGHT_XL = 48  // 大大小号文字行高
    private const val LINE_HEIGHT_LARGE = 40
    private const val LINE_HEIGHT_NORMAL = 34
    private const val LINE_HEIGHT_SMALL = 30

    // 线条
    private const val LINE_DASHED = "--------------------------------------------------"
    /**
     * Both rules are 50-character strings drawn as text with paintZh at FONT_SIZE_SMALL and
     * centered from their measured width, rather than drawn as line shapes.
     */
    private const val LINE_DOUBLE = "=================================================="

    /**
     * Shared across every call and every language. Helpers overwrite textSize right before
     * measuring and drawing, so a size left by one helper carries into the next unless that one
     * resets it. Every private method dereferences these with !!, so it depends on getBimap having
     * assigned them first.
     */
    private var paintZh: Paint? = null
    private var paintUg: Paint? = null
    private var paintNum: Paint? = null

    /**
     * lang "zh" gives the Chinese layout, "ug" gives the Uyghur layout, and any other value gives
     * the stacked bilingual layout. A non-blank scopeZh or scopeUg is appended in parentheses to
     * the matching title. A null day is replaced by today's date as yyyy-MM-dd in the default
     * locale. A new ARGB_8888 bitmap, 4 bytes per pixel, is allocated on every call.
     */
    fun getBimap(statistics: StatisticsForDay,
                      lang: String,
                      typefaceZh: Typeface,
                      typefaceUg: Typeface,
                      typefaceNum: Typeface,
                      scopeZh: String? = null,
                      scopeUg: String? = null,
                      day: String? = null
    ): Bitmap {
        // All three paints are assigned together here, and nothing in this object sets them back
        // to null, so this block runs once. Typefaces passed on later calls are not applied to the
        // existing paints.
        if (paintZh == null || paintUg == null || paintNum == null) {
            paintZh = Paint().apply {
                typeface = typefaceZh
                isAntiAlias = true
                color = Color.BLACK
                // Fake bold thickens strokes synthetically, so text looks bold even when the
                // typeface has no bold weight.
                isFakeBoldText = true  // 设置字体为粗体
            }

            paintUg = Paint().apply {
                typeface = typefaceUg
                isAntiAlias = true
                color = Color.BLACK
                isFakeBoldText = true  // 设置字体为粗体
            }

            paintNum = Paint().apply {
                typeface = typefaceNum
                isAntiAlias = true
                color = Color.BLACK
                isFakeBoldText = true
            }
        }

        // Merchant and staff come from LocalSettingUtils, not from the statistics object. The
        // receipt setting is fetched separately inside each builder.
        val merchantInfo = LocalSettingUtils.getMerchantInfo()
        val staffInfo = LocalSettingUtils.getStaffInfo()
        return if (lang == "zh") {
            getBimapZh(statistics, merchantInfo, staffInfo, scopeZh, day)
        } else if (lang == "ug") {
            getBimapUg(statistics, merchantInfo, staffInfo, scopeUg, day)
        } else {
            getBimapUgZh(statistics, merchantInfo, staffInfo, scopeZh, scopeUg, day)
        }
    }
    private fun getBimapZh(statistics: StatisticsForDay,
                           merchantInfo: Merchant,
                           staffInfo: Staff,
                           scopeZh: String? = null,
                           day: String? = null): Bitmap {
        // The same setting object feeds both the height calculation and every draw helper, so the
        // size codes stay consistent within one bitmap.
        val setting = LocalSettingUtils.getReceiptSetting()
        var y = 0f  // Y坐标，用于安排控件的落点
        // The height must be known before createBitmap because the canvas cannot grow; anything
        // drawn below it is clipped.
        val bmpHeight = calculateBitmapHeightZh(setting, statistics) // 位图高度
        val bmpWidth = PAPER_WIDTH          // 位图宽度

        val bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)

        // 白色背景
        canvas.drawColor(Color.WHITE)

        // 标题
        val title = if (scopeZh.isNullOrBlank()) "收银汇总" else "收银汇总(${scopeZh})"
        // y starts at 0. The title helper adds the font size before drawing so that its first
        // baseline leaves room for the glyphs above it.
        y = drawTitleZh(title, y, canvas, setting)

        // 商户信息、日期、员工
        val dateStr = day ?: SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val merchantNameZh: String = merchantInfo.name_zh
        // name_zh is used directly for the merchant, while a null staff name_zh becomes an empty
        // string.
        y = drawTopRestZh(merchantNameZh, dateStr, staffInfo.name_zh ?: "", y, canvas, setting)
        y = drawLineDouble(y, canvas)

        // 汇总
        y = drawSummaryDataZh(statistics, y, canvas, setting)
        y = drawLineDouble(y, canvas)
        // The total shows collected_amount at the fixed XL size, independent of the setting.
        y = drawTotalAmount(statistics, y, canvas)
        // The y returned by the final rule is discarded because nothing is drawn after it.
        drawLineDashed(y, canvas)

        return bmp
    }

    /**
     * Follows the same block sequence as the Chinese builder, but with Uyghur title, top block and
     * summary helpers. The total and both rule helpers are shared with the Chinese builder and
     * draw with paintZh.
     */
    private fun getBimapUg(statistics: StatisticsForDay,
                merchantInfo: Merchant,
                staffInfo: Staff,
                scopeUg: String? = null,
                day: String? = null): Bitmap {
        val setting = LocalSettingUtils.getReceiptSetting()
        var y = 0f  // Y坐标，用于安排控件的落点
        // The height comes from the Chinese formula, which counts one row per positive amount and
        // two for the voucher.
        val bmpHeight = calculateBitmapHeightUg(setting, statistics) // 位图高度
        val bmpWidth = PAPER_WIDTH          // 位图宽度

        val bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)

        // 白色背景
        canvas.drawColor(Color.WHITE)

        // 标题
        val title = if (scopeUg.isNullOrBlank()) "كىرىم خۇلاسە" else "كىرىم خۇلاسە(${scopeUg})"
        y = drawTitleUg(title, y, canvas, setting)

        // 商户信息、日期、员工
        val dateStr = day ?: SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // The merchant name falls back to name_zh when name_ug is null. The staff name falls back
        // to name_zh, then to an empty string.
        val merchantNameUg: String = merchantInfo.name_ug ?: merchantInfo.name_zh
        val staffNameUg: String = staffInfo.name_ug ?: staffInfo.name_zh ?: ""
        y = drawTopRestUg(merchantNameUg, dateStr, staffNameUg, y, canvas, setting)
        y = drawLineDouble(y, canvas)

        // 汇总
        y = drawSummaryDataUg(statistics, y, canvas, setting)
        y = drawLineDouble(y, canvas)
        y = drawTotalAmount(statistics, y, canvas)
        drawLineDashed(y, canvas)

        return bmp
    }

    /**
     * Stacks each label in both languages, so most blocks take about twice the rows of the
     * single-language layouts; it therefore uses its own height formula.
     */
    private fun getBimapUgZh(statistics: StatisticsForDay,
                merchantInfo: Merchant,
                staffInfo: Staff,
                scopeZh: String? = null,
                scopeUg: String? = null,
                day: String? = null): Bitmap {
        val setting = LocalSettingUtils.getReceiptSetting()
        var y = 0f  // Y坐标，用于安排控件的落点
        val bmpHeight = calculateBitmapHeightUgZh(setting, statistics) // 位图高度，和setting中的设置相关
        val bmpWidth = PAPER_WIDTH          // 位图宽度

        val bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)

        // 白色背景
        canvas.drawColor(Color.WHITE)

        // 标题
        val titleUg = if (scopeUg.isNullOrBlank()) "كىرىم خۇلاسسى" else "كىرىم خۇلاسسى(${scopeUg})"
        val titleZh = if (scopeZh.isNullOrBlank()) "收银汇总" else "收银汇总(${scopeZh})"
        // Uyghur title lines are drawn first, then the Chinese ones, all at the top-info size.
        y = drawTitleUgZh(titleUg, titleZh, y, canvas, setting)

        // 商户信息、日期、员工
        val dateStr = day ?: SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val merchantNameUg: String = merchantInfo.name_ug ?: merchantInfo.name_zh
        val merchantNameZh: String = merchantInfo.name_zh
        val staffNameUg: String = staffInfo.name_ug ?: staffInfo.name_zh ?: ""
        val staffNameZh: String = staffInfo.name_zh ?: ""
        // The two merchant names and the date each get their own row. The staff part is a row of
        // the two fixed labels followed by a row with both names.
        y = drawTopRestUgZh(merchantNameUg, merchantNameZh, dateStr, staffNameUg, staffNameZh, y, canvas, setting)
        y = drawLineDouble(y, canvas)

        // 汇总
        y = drawSummaryDataUgZh(statistics, y, canvas, setting)
        y = drawLineDouble(y, canvas)
        // Unlike the single-language builders, this total block puts a centered Uyghur label above
        // the Chinese total line.
        y = drawTotalAmountUgZh(statistics, y, canvas)
        drawLineDashed(y, canvas)

        return bmp
    }

    /**
     * Height for both single-language layouts. Three fixed summary rows plus one per positive
     * amount, two for the voucher, are multiplied by the row height of table_order_info_size. A
     * flat 462 is added, plus the growth of the title and top rows over their code-1 sizes.
     * Example: with only wechat and cash positive and codes 1 and 1, n = 5 and 5 * 30 + 462 = 612.
     * The Chinese drawing then ends with the dashed rule at baseline 506.
     */
    private fun calculateBitmapHeightZh(setting: ReceiptSetting, statistics: StatisticsForDay): Int {
        val titleSize = when(setting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL
        }
        val titleLineHeight = when(setting.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL
        }
        val topLineHeight = when(setting.table_top_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        val rowHeight = when(setting.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        var h = 0

        var n = 3
        // The test is strictly greater than zero, so zero or negative amounts add no row; this
        // matches the > 0 checks in the summary draw helpers.
        if (statistics.wechat_amount > 0) n+=1
        if (statistics.alipay_amount > 0) n+=1
        if (statistics.cash_amount > 0) n+=1
        if (statistics.member_balance_amount > 0) n+=1
        if (statistics.recharge_amount > 0) n+=1
        if (statistics.gift_amount > 0) n+=1
        if (statistics.customer_gift_amount > 0) n+=2
        h += n * rowHeight

        h += 462 + (titleSize - FONT_SIZE_NORMAL).toInt() + (titleLineHeight - LINE_HEIGHT_NORMAL) * 2 + (topLineHeight - LINE_HEIGHT_SMALL) * 2
    return h
    }

    /**
     * Delegates to the Chinese formula, so the Uyghur layout is also sized at one row per positive
     * amount and two for the voucher.
     */
    private fun calculateBitmapHeightUg(setting: ReceiptSetting, statistics: StatisticsForDay): Int {
        return calculateBitmapHeightZh(setting, statistics)
    }

    /**
     * Bilingual height, scaled by both size codes: the title part by table_top_info_size and the
     * summary rows by table_order_info_size. The sum is kept in Float because the font sizes are
     * Float, then truncated with toInt. Example with codes 1 and 1 and only wechat and cash
     * positive: 24 + 3 * 34 = 126, plus 5 * 34 + 60 = 230, plus 10 * 30 = 300, plus 218, giving
     * 874. The drawing for that case puts the dashed rule's baseline at 824.
     */
    private fun calculateBitmapHeightUgZh(setting: ReceiptSetting, statistics: StatisticsForDay): Int {
        val textSize = when(setting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL
        }
        // This local shadows the object constant only from the next line on. Inside its own
        // initializer the name still means the object-level constant, so the else branch yields
        // 48. The LINE_HEIGHT_SMALL local below works the same way, giving 30 for code 1.
        val LINE_HEIGHT_XL = when(setting.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL
        }
        val LINE_HEIGHT_SMALL = when(setting.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }

        var h = 0f

        // One font-size offset plus three line heights. This equals what drawTitleUgZh advances
        // when each title fits on one line: a Uyghur line, a Chinese line and the trailing gap.
        h += (textSize + (LINE_HEIGHT_XL * 3))
        // Adds five top-info line heights plus 60. drawTopRestUgZh draws five rows and advances
        // five times, at its own smaller row height.
        h += (LINE_HEIGHT_XL * 5 + 60)

        // The three fixed summary items take two rows each, so n starts at 6. Each positive
        // optional amount adds the same two rows, a label row and an amount row, that
        // drawSummaryDataUgZh draws.
        var n = 6
        if (statistics.wechat_amount > 0) n+=2
        if (statistics.alipay_amount > 0) n+=2
        if (statistics.cash_amount > 0) n+=2
        if (statistics.member_balance_amount > 0) n+=2
        if (statistics.recharge_amount > 0) n+=2
        if (statistics.gift_amount > 0) n+=2
        if (statistics.customer_gift_amount > 0) n+=2
        h += n * LINE_HEIGHT_SMALL

        // A flat 218 pixels is added for everything after the summary rows; this part is not
        // scaled by either size code.
        h += 60+40+30+10+30+48
        return h.toInt()
    }

    // create title(Uyghur)
    private fun drawTitleUg(txt: String, y: Float, canvas: Canvas, setting: ReceiptSetting): Float {
        // Centers a Uyghur title, wrapped into chunks of lineCapacity characters. The baseline
        // first drops by the font size so the first line sits inside the bitmap. Each line then
        // advances one line height, and one more line height follows as a gap. Example at code 1:
        // a 13-character title is one line at baseline 24, and the method returns 24 + 34 + 34 =
        // 92.
        var y = y
        y += when(setting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL
        }
        val LINE_HEIGHT_XL = when(setting.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL
        }
        val lineCapacity = when(setting.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_UG
            2 -> LINE_CAPACITY_LARGE_UG
            else -> LINE_CAPACITY_XL_UG
        }
        val textLen = txt.length
        // ceil gives the number of chunks: 40 characters at capacity 37 make 2 lines, of 37 and 3
        // characters. An empty title makes 0 lines, and only the offsets are added.
        val lineCnt = ceil(textLen.toFloat() / lineCapacity).toInt()
        var n = textLen
        val delta = LINE_HEIGHT_XL
        val bounds = Rect()
        paintUg!!.textSize = when(setting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL
        }
        for (lineIndex in 0..lineCnt - 1) {
            val n_ = if (n >= lineCapacity) lineCapacity else n
            // n counts the characters still to place, so the last chunk takes only the remainder
            // and the substring end never passes the text length.
            val txt_ = txt.substring(lineIndex * lineCapacity, lineIndex * lineCapacity + n_)
            paintUg!!.getTextBounds(txt_, 0, txt_.length, bounds)
            // Centering uses integer division on the measured width. A chunk wider than 370 pixels
            // gets a negative x and is clipped on both sides.
            val x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
            canvas.drawText(txt_, x, y, paintUg!!)
            y += delta
            n -= n_
        }
        y += LINE_HEIGHT_XL
        return y
    }

    // create title(Uyghur + Chinese)
    private fun drawTitleUgZh(txtUg: String, txtZh: String, y: Float, canvas: Canvas, setting: ReceiptSetting): Float {
        // Draws the Uyghur title and then the Chinese title, both centered and wrapped by their
        // own character limits. They share one font size and line height chosen from
        // table_top_info_size. The advance is the font size, plus one line height per wrapped line
        // of either title, plus one trailing gap, e.g. 24 + 34 + 34 + 34 = 126 at code 1 with one
        // line each.
        var y = y
        y += when(setting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL
        }
        val LINE_HEIGHT_XL = when(setting.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL
        }
        val bounds = Rect()
        val lineCapacityUg = when(setting.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_UG
            2 -> LINE_CAPACITY_LARGE_UG
            else -> LINE_CAPACITY_XL_UG
        }
        val lineCapacityZh = when(setting.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_ZH
            2 -> LINE_CAPACITY_LARGE_ZH
            else -> LINE_CAPACITY_XL_ZH
        }
        paintUg!!.textSize = when(setting.table_top_info_size) {
                1 -> FONT_SIZE_NORMAL
                2 -> FONT_SIZE_LARGE
                else -> FONT_SIZE_XL
            }
        paintZh!!.textSize = when(setting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL
        }

        // The two loops share n and bounds; n is reset before the second loop so the Chinese
        // chunking starts from its own full length.
        val lineCntUg = ceil(txtUg.length.toFloat() / lineCapacityUg).toInt()
        var n = txtUg.length
        for (lineIndex in 0..lineCntUg - 1) {
            val n_ = if (n >= lineCapacityUg) lineCapacityUg else n
            val txt_ = txtUg.substring(lineIndex * lineCapacityUg, lineIndex * lineCapacityUg + n_)
            paintUg!!.getTextBounds(txt_, 0, txt_.length, bounds)
            val x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
            canvas.drawText(txt_, x, y, paintUg!!)
            y += LINE_HEIGHT_XL
            n -= n_
        }
        val lineCntZh = ceil(txtZh.length.toFloat() / lineCapacityZh).toInt()
        n = txtZh.length
        for (lineIndex in 0..lineCntZh - 1) {
            val n_ = if (n >= lineCapacityZh) lineCapacityZh else n
            val txt_ = txtZh.substring(lineIndex * lineCapacityZh, lineIndex * lineCapacityZh + n_)
            paintZh!!.getTextBounds(txt_, 0, txt_.length, bounds)
            val x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
            canvas.drawText(txt_, x, y, paintZh!!)
            y += LINE_HEIGHT_XL
            n -= n_
        }
        y += LINE_HEIGHT_XL
        return y
    }
    // merchant name, date, staff(Uyghur)
    private fun drawTopRestUg(merchantName: String,
                              date: String,
                              staffName: String,
                              y: Float,
                              canvas: Canvas,
                              setting: ReceiptSetting): Float {
        // Two rows at the top-info text size. The first row puts the merchant name right-aligned
        // with the date at x = 0; the second puts a fixed Uyghur label right-aligned with the
        // staff name at x = 0. The first row is drawn at the incoming y without advancing, relying
        // on the gap the title helper left. Returns two rows later, e.g. 92 + 30 + 30 = 152 at
        // code 1.
        var y = y
        val textSize = when(setting.table_top_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE
        }
        // Top-info codes map one step smaller than the title scale: code 1 gives 21 px text on 30
        // px rows, code 2 gives 24 on 34, and anything else gives 28 on 40.
        val LINE_HEIGHT_SMALL = when(setting.table_top_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        val bounds = Rect()
        paintUg!!.textSize = textSize
        paintNum!!.textSize = textSize

        // row1: merchant name -- date
        // merchant name
        var x = 0f
        // Right alignment sets x to 370 minus the measured width, so the text ends at the right
        // edge.
        paintUg!!.getTextBounds(merchantName, 0, merchantName.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(merchantName, x, y, paintUg!!)
        // date
        x = 0f
        canvas.drawText(date, x, y, paintNum!!)

        // row2: staff
        y += LINE_HEIGHT_SMALL
        val staff = "مەشغۇلات قىلغۇچى"
        paintUg!!.getTextBounds(staff, 0, staff.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(staff, x, y, paintUg!!)
        x = 0f
        // The staff name is drawn with paintUg even when it came from the name_zh fallback.
        canvas.drawText(staffName, x, y, paintUg!!)

        y += LINE_HEIGHT_SMALL
        return y
    }

    // merchant name, date, staff(Uyghur + Chinese)
    private fun drawTopRestUgZh(merchantNameUg: String,
                                merchantNameZh: String,
                                date: String,
                                staffNameUg: String,
                                staffNameZh: String,
                                y: Float,
                                canvas: Canvas,
                                setting: ReceiptSetting): Float {
        // Five rows at the top-info size: the Uyghur merchant name centered, the Chinese merchant
        // name centered, the date right-aligned, the fixed staff labels (Uyghur left, Chinese
        // right), then the staff names on the same sides. Each row after the first advances before
        // drawing, and one final advance follows, so at code 1 the block moves y by 5 * 30 = 150.
        var y = y
        val textSize = when(setting.table_top_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE
        }
        val LINE_HEIGHT_SMALL = when(setting.table_top_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        val bounds = Rect()
        paintUg!!.textSize = textSize
        paintZh!!.textSize = textSize
        paintNum!!.textSize = textSize

        // row1: merchant name
        var x = 0f
        paintUg!!.getTextBounds(merchantNameUg, 0, merchantNameUg.length, bounds)
        x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
        canvas.drawText(merchantNameUg, x, y, paintUg!!)
        // row2: merchant name
        y += LINE_HEIGHT_SMALL
        paintZh!!.getTextBounds(merchantNameZh, 0, merchantNameZh.length, bounds)
        x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
        canvas.drawText(merchantNameZh, x, y, paintZh!!)
        // row3: date
        y += LINE_HEIGHT_SMALL
        paintNum!!.getTextBounds(date, 0, date.length, bounds)
        // The date is shifted 4 pixels left of flush-right.
        x = PAPER_WIDTH - bounds.width() - 4.0f
        canvas.drawText(date, x, y, paintNum!!)
        // row4: staff
        y += LINE_HEIGHT_SMALL
        canvas.drawText("مەشغۇلات قىلغۇچى", 0f, y, paintUg!!)
        val staffZh = "操作员"
        paintZh!!.getTextBounds(staffZh, 0, staffZh.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(staffZh, x, y, paintZh!!)
        // row5: staff
        y += LINE_HEIGHT_SMALL
        paintUg!!.getTextBounds(staffNameUg, 0, staffNameUg.length, bounds)
        canvas.drawText(staffNameUg, 0f, y, paintUg!!)
        paintZh!!.getTextBounds(staffNameZh, 0, staffNameZh.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(staffNameZh, x, y, paintZh!!)

        y += LINE_HEIGHT_SMALL
        return y
    }
    // draw summary data(Uyghur)
    private fun drawSummaryDataUg(statistics: StatisticsForDay, y: Float, canvas: Canvas, setting: ReceiptSetting): Float {
        // Summary rows with Uyghur labels right-aligned and amounts at x = 0, sized by
        // table_order_info_size. The first row is drawn at the incoming y; each later row advances
        // before drawing, and one advance follows the last row. The returned y is therefore one
        // row below the last row drawn. Optional rows appear only for amounts above zero, in the
        // order wechat, alipay, cash, customer gift, member balance, recharge, gift.
        var y = y
        // Order-info codes: 1 gives 21 px text on 30 px rows, 2 gives 24 on 34, and anything else
        // gives 28 on 40. The local names shadow the constants from the line after their
        // declaration.
        val LINE_HEIGHT_SMALL = when(setting.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        val FONT_SIZE = when(setting.table_order_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE
        }
        val bounds = Rect()
        paintUg!!.textSize = FONT_SIZE
        paintNum!!.textSize = FONT_SIZE
        var txt = "يىغماقچى بولغان سومما"
        var x = 0f
        var txt_ = ""
        paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(txt, x, y, paintUg!!)
        // String.format without a locale uses the default locale, so the decimal separator follows
        // the device setting. Amounts always show two decimals, e.g. 8.5 prints as 8.50, followed
        // by the count in parentheses.
        txt_ = "￥${String.format("%.2f", statistics.pending_amount)} (${statistics.pending_count}笔)"
        canvas.drawText(txt_, 0f, y, paintNum!!)

        y += LINE_HEIGHT_SMALL
        txt = "يىغىپ بولغان سومما"
        paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(txt, x, y, paintUg!!)
        txt_ = "￥${String.format("%.2f", statistics.collected_amount)} (${statistics.collected_count}笔)"
        canvas.drawText(txt_, 0f, y, paintNum!!)

        y += LINE_HEIGHT_SMALL
        txt = "يىغمىغان سومما"
        paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(txt, x, y, paintUg!!)
        txt_ = "￥${String.format("%.2f", statistics.uncollected_amount)} (${statistics.uncollected_count}笔)"
        canvas.drawText(txt_, 0f, y, paintNum!!)

        // 金额大于0时才显示微信、支付宝、现金、代金券、会员余额、当日储值、当日赠送
        if (statistics.wechat_amount > 0) {
            y += LINE_HEIGHT_SMALL
            txt = "ئۈندىدار"
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt, x, y, paintUg!!)
            txt_ = "￥${String.format("%.2f", statistics.wechat_amount)}"
            canvas.drawText(txt_, 0f, y, paintNum!!)
        }

        if (statistics.alipay_amount > 0) {
            y += LINE_HEIGHT_SMALL
            txt = "ئالىيپەي"
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt, x, y, paintUg!!)
            txt_ = "￥${String.format("%.2f", statistics.alipay_amount)}"
            canvas.drawText(txt_, 0f, y, paintNum!!)
        }

        if (statistics.cash_amount > 0) {
            y += LINE_HEIGHT_SMALL
            txt = "نەخ پۇل"
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt, x, y, paintUg!!)
            txt_ = "￥${String.format("%.2f", statistics.cash_amount)}"
            canvas.drawText(txt_, 0f, y, paintNum!!)
        }

        // This row mixes paints. The Chinese label at x = 0 uses paintZh, which this method never
        // sizes, so it keeps the 21 px left by the preceding drawLineDouble. The amount goes on a
        // second, right-aligned row, unlike the other Uyghur rows.
        if (statistics.customer_gift_amount > 0) {
            y += LINE_HEIGHT_SMALL
            txt = "代金券抵扣"
            canvas.drawText(txt, 0f, y, paintZh!!)
            txt = "سوۋغات پۇلى چىقىرىم"
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt, x, y, paintUg!!)
            y += LINE_HEIGHT_SMALL
            txt_ = "￥${String.format("%.2f", statistics.customer_gift_amount)}"
            paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt_, x, y, paintNum!!)
        }

        if (statistics.member_balance_amount > 0) {
            y += LINE_HEIGHT_SMALL
            txt = "ئەزا قالدۇقى"
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt, x, y, paintUg!!)
            txt_ = "￥${String.format("%.2f", statistics.member_balance_amount)}"
            canvas.drawText(txt_, 0f, y, paintNum!!)
        }

        if (statistics.recharge_amount > 0) {
            y += LINE_HEIGHT_SMALL
            txt = "بۈگۈنكى تولدۇرۇش"
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt, x, y, paintUg!!)
            txt_ = "￥${String.format("%.2f", statistics.recharge_amount)}"
            canvas.drawText(txt_, 0f, y, paintNum!!)
        }

        if (statistics.gift_amount > 0) {
            y += LINE_HEIGHT_SMALL
            txt = "بۈگۈنكى سوۋغات"
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt, x, y, paintUg!!)
            txt_ = "￥${String.format("%.2f", statistics.gift_amount)}"
            canvas.drawText(txt_, 0f, y, paintNum!!)
        }

        y += LINE_HEIGHT_SMALL
        return y
    }

    // draw summary data(Uyghur + Chinese)
    private fun drawSummaryDataUgZh(statistics: StatisticsForDay, y: Float, canvas: Canvas, setting: ReceiptSetting): Float {
        // Bilingual summary in which each item takes two rows: a label row with Chinese at the
        // left and Uyghur at the right, then a right-aligned amount row. Every row advances y
        // after drawing, so the returned y already sits one row below the last. At order code 1
        // with only wechat and cash positive, the 10 rows move y by 300.
        var y = y
        val LINE_HEIGHT_SMALL = when(setting.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        val FONT_SIZE = when(setting.table_order_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE
        }
        val bounds = Rect()
        // All three paints are sized here, unlike the Uyghur summary helper, which leaves paintZh
        // at whatever size it already had.
        paintUg!!.textSize = FONT_SIZE
        paintZh!!.textSize = FONT_SIZE
        paintNum!!.textSize = FONT_SIZE
        var txt = ""
        var x = 0f
        var txt_ = ""

        // row1: 代收款
        // 左边中文
        txt = "代收款"
        x = 0f
        canvas.drawText(txt, x, y, paintZh!!)
        txt = "يىغماقچى بولغان سومما"
        paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(txt, x, y, paintUg!!)
        y += LINE_HEIGHT_SMALL

        txt_ = "￥${String.format("%.2f", statistics.pending_amount)} (${statistics.pending_count}笔)"
        paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(txt_, x, y, paintNum!!)
        y += LINE_HEIGHT_SMALL

        // row2: 已收款
        // 左边中文
        txt = "已收款"
        x = 0f
        canvas.drawText(txt, x, y, paintZh!!)
        txt = "يىغىپ بولغان سومما"
        paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(txt, x, y, paintUg!!)
        y += LINE_HEIGHT_SMALL

        txt_ = "￥${String.format("%.2f", statistics.collected_amount)} (${statistics.collected_count}笔)"
        paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(txt_, x, y, paintNum!!)
        y += LINE_HEIGHT_SMALL

        // row3: 未收款
        // 左边中文
        txt = "未收款"
        x = 0f
        canvas.drawText(txt, x, y, paintZh!!)
        txt = "يىغمىغان سومما"
        paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(txt, x, y, paintUg!!)
        y += LINE_HEIGHT_SMALL

        txt_ = "￥${String.format("%.2f", statistics.uncollected_amount)} (${statistics.uncollected_count}笔)"
        paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(txt_, x, y, paintNum!!)
        y += LINE_HEIGHT_SMALL

        // 金额大于0时才显示微信、支付宝、现金、代金券、会员余额、当日储值、当日赠送
        if (statistics.wechat_amount > 0) {
            txt = "微信支付"
            x = 0f
            canvas.drawText(txt, x, y, paintZh!!)
            txt = "ئۈندىدار"
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            x =  (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt, x, y, paintUg!!)
            y += LINE_HEIGHT_SMALL

            txt_ = "￥${String.format("%.2f", statistics.wechat_amount)}"
            paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
            x =  (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt_, x, y, paintNum!!)
            y += LINE_HEIGHT_SMALL
        }

        if (statistics.alipay_amount > 0) {
            txt = "支付宝支付"
            x = 0f
            canvas.drawText(txt, x, y, paintZh!!)
            txt = "ئالىيپەي"
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            x =  (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt, x, y, paintUg!!)
            y += LINE_HEIGHT_SMALL

            txt_ = "￥${String.format("%.2f", statistics.alipay_amount)}"
            paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
            x =  (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt_, x, y, paintNum!!)
            y += LINE_HEIGHT_SMALL
        }

        if (statistics.cash_amount > 0) {
            txt = "现金支付"
            x = 0f
            canvas.drawText(txt, x, y, paintZh!!)
            txt = "نەخ پۇل"
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            x =  (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt, x, y, paintUg!!)
            y += LINE_HEIGHT_SMALL

            txt_ = "￥${String.format("%.2f", statistics.cash_amount)}"
            paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
            x =  (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt_, x, y, paintNum!!)
            y += LINE_HEIGHT_SMALL
        }

        if (statistics.customer_gift_amount > 0) {
            txt = "代金券抵扣"
            x = 0f
            canvas.drawText(txt, x, y, paintZh!!)
            txt = "سوۋغات پۇلى چىقىرىم"
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt, x, y, paintUg!!)
            y += LINE_HEIGHT_SMALL

            txt_ = "￥${String.format("%.2f", statistics.customer_gift_amount)}"
            paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt_, x, y, paintNum!!)
            y += LINE_HEIGHT_SMALL
        }

        if (statistics.member_balance_amount > 0) {
            txt = "会员余额"
            x = 0f
            canvas.drawText(txt, x, y, paintZh!!)
            txt = "ئەزا قالدۇقى"
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt, x, y, paintUg!!)
            y += LINE_HEIGHT_SMALL

            txt_ = "￥${String.format("%.2f", statistics.member_balance_amount)}"
            paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt_, x, y, paintNum!!)
            y += LINE_HEIGHT_SMALL
        }

        if (statistics.recharge_amount > 0) {
            txt = "当日储值"
            x = 0f
            canvas.drawText(txt, x, y, paintZh!!)
            txt = "بۈگۈنكى تولدۇرۇش"
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt, x, y, paintUg!!)
            y += LINE_HEIGHT_SMALL

            txt_ = "￥${String.format("%.2f", statistics.recharge_amount)}"
            paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt_, x, y, paintNum!!)
            y += LINE_HEIGHT_SMALL
        }

        if (statistics.gift_amount > 0) {
            txt = "当日赠送"
            x = 0f
            canvas.drawText(txt, x, y, paintZh!!)
            txt = "بۈگۈنكى سوۋغات"
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt, x, y, paintUg!!)
            y += LINE_HEIGHT_SMALL

            txt_ = "￥${String.format("%.2f", statistics.gift_amount)}"
            paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt_, x, y, paintNum!!)
            y += LINE_HEIGHT_SMALL
        }

        return y
    }
    // create title(Chinese)
    private fun drawTitleZh(txt: String, y: Float, canvas: Canvas, setting: ReceiptSetting): Float {
        // Uses the same centered, character-count wrapping as the Uyghur title, with Chinese
        // capacities and paintZh. At code 1 the plain four-character title fits on one line at
        // baseline 24 and the method returns 92. A scoped title longer than 14 characters wraps,
        // adding 34 per extra line.
        var y = y
        y += when(setting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL
        }
        val LINE_HEIGHT_XL = when(setting.table_top_info_size) {
            1 -> LINE_HEIGHT_NORMAL
            2 -> LINE_HEIGHT_LARGE
            else -> LINE_HEIGHT_XL
        }
        val lineCapacity = when(setting.table_top_info_size) {
            1 -> LINE_CAPACITY_NORMAL_ZH
            2 -> LINE_CAPACITY_LARGE_ZH
            else -> LINE_CAPACITY_XL_ZH
        }
        val textLen = txt.length
        val lineCnt = ceil(textLen.toFloat() / lineCapacity).toInt()
        var n = textLen
        val delta = LINE_HEIGHT_XL
        val bounds = Rect()
        paintZh!!.textSize = when(setting.table_top_info_size) {
            1 -> FONT_SIZE_NORMAL
            2 -> FONT_SIZE_LARGE
            else -> FONT_SIZE_XL
        }
        for (lineIndex in 0..lineCnt - 1) {
            val n_ = if (n >= lineCapacity) lineCapacity else n
            val txt_ = txt.substring(lineIndex * lineCapacity, lineIndex * lineCapacity + n_)
            paintZh!!.getTextBounds(txt_, 0, txt_.length, bounds)
            val x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
            canvas.drawText(txt_, x, y, paintZh!!)
            y += delta
            n -= n_
        }
        y += LINE_HEIGHT_XL
        return y
    }

    // merchant name, date, staff
    private fun drawTopRestZh(merchantName: String,
                              date: String,
                              staffName: String,
                              y: Float,
                              canvas: Canvas,
                              setting: ReceiptSetting): Float {
        // Mirrors the Uyghur top block. The merchant name is at x = 0 with the date right-aligned
        // 4 pixels in from the edge; the fixed staff label is at x = 0 with the staff name
        // right-aligned. Two row advances, e.g. from 92 to 152 at code 1.
        var y = y
        val textSize = when(setting.table_top_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE
        }
        val LINE_HEIGHT_SMALL = when(setting.table_top_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        val bounds = Rect()
        paintZh!!.textSize = textSize
        paintNum!!.textSize = textSize

        // row1: merchant name -- date
        // merchant name
        var x = 0f
        canvas.drawText(merchantName, x, y, paintZh!!)
        // date
        paintNum!!.getTextBounds(date, 0, date.length, bounds)
        x = PAPER_WIDTH - bounds.width() - 4.0f
        canvas.drawText(date, x, y, paintNum!!)

        // row2: staff
        y += LINE_HEIGHT_SMALL
        x = 0f
        val staff = "操作员"
        canvas.drawText(staff, x, y, paintZh!!)

        paintZh!!.getTextBounds(staffName, 0, staffName.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(staffName, x, y, paintZh!!)

        y += LINE_HEIGHT_SMALL // last row
        return y
    }
    // draw summary data(Chinese)
    private fun drawSummaryDataZh(statistics: StatisticsForDay, y: Float, canvas: Canvas, setting: ReceiptSetting): Float {
        // Chinese summary at one row per item: the label at x = 0 and the amount right-aligned.
        // Every row advances after drawing, so the first row sits at the incoming y and the
        // returned y is one row past the last. The three fixed rows always print; the seven
        // optional rows print only for amounts above zero.
        var y = y
        val LINE_HEIGHT_SMALL = when(setting.table_order_info_size) {
            1 -> LINE_HEIGHT_SMALL
            2 -> LINE_HEIGHT_NORMAL
            else -> LINE_HEIGHT_LARGE
        }
        val FONT_SIZE = when(setting.table_order_info_size) {
            1 -> FONT_SIZE_SMALL
            2 -> FONT_SIZE_NORMAL
            else -> FONT_SIZE_LARGE
        }
        val bounds = Rect()
        paintZh!!.textSize = FONT_SIZE
        paintNum!!.textSize = FONT_SIZE
        var txt = ""
        var x = 0f
        var txt_ = ""

        // row1: 代收款
        // 左边中文
        txt = "代收款"
        x = 0f
        canvas.drawText(txt, x, y, paintZh!!)
        // 右边数字
        txt_ = "￥${String.format("%.2f", statistics.pending_amount)} (${statistics.pending_count}笔)"
        // The full amount string, including the count in parentheses, is measured with paintNum,
        // so a larger count shifts the whole amount further left.
        paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(txt_, x, y, paintNum!!)
        y += LINE_HEIGHT_SMALL

        // row2: 已收款
        // 左边中文
        txt = "已收款"
        x = 0f
        canvas.drawText(txt, x, y, paintZh!!)
        // 右边数字
        txt_ = "￥${String.format("%.2f", statistics.collected_amount)} (${statistics.collected_count}笔)"
        paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(txt_, x, y, paintNum!!)
        y += LINE_HEIGHT_SMALL

        // row3: 未收款
        // 左边中文
        txt = "未收款"
        x = 0f
        canvas.drawText(txt, x, y, paintZh!!)
        // 右边数字
        txt_ = "￥${String.format("%.2f", statistics.uncollected_amount)} (${statistics.uncollected_count}笔)"
        paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
        x = (PAPER_WIDTH - bounds.width()).toFloat()
        canvas.drawText(txt_, x, y, paintNum!!)
        y += LINE_HEIGHT_SMALL

        // 金额大于0时才显示微信、支付宝、现金、代金券、会员余额、当日储值、当日赠送
        if (statistics.wechat_amount > 0) {
            txt = "微信支付"
            x = 0f
            canvas.drawText(txt, x, y, paintZh!!)
            txt_ = "￥${String.format("%.2f", statistics.wechat_amount)}"
            paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
            x =  (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt_, x, y, paintNum!!)
            y += LINE_HEIGHT_SMALL
        }

        if (statistics.alipay_amount > 0) {
            txt = "支付宝支付"
            x = 0f
            canvas.drawText(txt, x, y, paintZh!!)
            txt_ = "￥${String.format("%.2f", statistics.alipay_amount)}"
            paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
            x =  (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt_, x, y, paintNum!!)
            y += LINE_HEIGHT_SMALL
        }

        if (statistics.cash_amount > 0) {
            txt = "现金支付"
            x = 0f
            canvas.drawText(txt, x, y, paintZh!!)
            txt_ = "￥${String.format("%.2f", statistics.cash_amount)}"
            paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
            x =  (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt_, x, y, paintNum!!)
            y += LINE_HEIGHT_SMALL
        }

        if (statistics.customer_gift_amount > 0) {
            // This item alone takes two rows and also draws a Uyghur label with paintUg, which is
            // sized here to the order-info size.
            paintUg!!.textSize = FONT_SIZE
            txt = "代金券抵扣"
            x = 0f
            canvas.drawText(txt, x, y, paintZh!!)
            txt = "سوۋغات پۇلى چىقىرىم"
            paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt, x, y, paintUg!!)
            y += LINE_HEIGHT_SMALL

            txt_ = "￥${String.format("%.2f", statistics.customer_gift_amount)}"
            paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt_, x, y, paintNum!!)
            y += LINE_HEIGHT_SMALL
        }

        if (statistics.member_balance_amount > 0) {
            txt = "会员余额"
            x = 0f
            canvas.drawText(txt, x, y, paintZh!!)
            txt_ = "￥${String.format("%.2f", statistics.member_balance_amount)}"
            paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
            x = (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt_, x, y, paintNum!!)
            y += LINE_HEIGHT_SMALL
        }

        if (statistics.recharge_amount > 0) {
            txt = "当日储值"
            x = 0f
            canvas.drawText(txt, x, y, paintZh!!)
            txt_ = "￥${String.format("%.2f", statistics.recharge_amount)}"
            paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
            x =  (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt_, x, y, paintNum!!)
            y += LINE_HEIGHT_SMALL
        }

        if (statistics.gift_amount > 0) {
            txt = "当日赠送"
            x = 0f
            canvas.drawText(txt, x, y, paintZh!!)
            txt_ = "￥${String.format("%.2f", statistics.gift_amount)}"
            paintNum!!.getTextBounds(txt_, 0, txt_.length, bounds)
            x =  (PAPER_WIDTH - bounds.width()).toFloat()
            canvas.drawText(txt_, x, y, paintNum!!)
            y += LINE_HEIGHT_SMALL
        }

        return y
    }
    // draw total amount
    private fun drawTotalAmountUgZh(statistics: StatisticsForDay, y : Float, canvas: Canvas): Float {
        // Bilingual total at the fixed XL size. The baseline drops by 34 + 10 = 44 and the Uyghur
        // label is centered there. The Chinese total line sits one XL row (48) lower, and two more
        // XL rows follow. Starting from y = 636, the label sits at 680, the total at 728, and 824
        // is returned.
        var y = y

        // Only collected_amount is shown; the pending and uncollected amounts are not added in.
        val txt_ = "总计: ￥${String.format("%.2f", statistics.collected_amount)}"
        paintUg!!.textSize = FONT_SIZE_XL
        paintZh!!.textSize = FONT_SIZE_XL
        paintNum!!.textSize = FONT_SIZE_XL

        val bounds = Rect()
        y += (FONT_SIZE_XL + 10)
        var txt = "جەمئىي"

        paintUg!!.getTextBounds(txt, 0, txt.length, bounds)
        var x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
        canvas.drawText(txt, x, y, paintUg!!)
        y += LINE_HEIGHT_XL

        paintZh!!.getTextBounds(txt_, 0, txt_.length, bounds)
        x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
        canvas.drawText(txt_, x, y, paintZh!!)
        y += (LINE_HEIGHT_XL + LINE_HEIGHT_XL)
        return y
    }

    // draw total amount
    private fun drawTotalAmount(statistics: StatisticsForDay, y : Float, canvas: Canvas): Float {
        // Single-language total: one centered line at baseline y + 34 + 10, drawn with paintZh so
        // the text prefix, currency sign and digits share one font. y itself advances by three XL
        // rows, 144 pixels, e.g. from 362 to 506.
        var y = y

        val txt_ = "总计: ￥${String.format("%.2f", statistics.collected_amount)}"
        paintZh!!.textSize = FONT_SIZE_XL
        paintNum!!.textSize = FONT_SIZE_XL

        val bounds = Rect()

        paintZh!!.getTextBounds(txt_, 0, txt_.length, bounds)

        // Fake bold is turned on for this draw and the shared paint's previous setting is restored
        // afterwards.
        val fakeBold = paintZh!!.isFakeBoldText
        paintZh!!.setFakeBoldText(true)
        val x = ((PAPER_WIDTH - bounds.width()) / 2).toFloat()
        canvas.drawText(txt_, x, FONT_SIZE_XL + y + 10, paintZh!!)
        paintZh!!.setFakeBoldText(fakeBold)
        y += LINE_HEIGHT_XL * 3
        return y
    }
    // draw dashed line
    private fun drawLineDashed(y: Float, canvas: Canvas): Float {
        // Draws the dashed rule at the given baseline, centered from its width measured at 21 px.
        // If the rule is wider than 370 pixels, x goes negative and both ends are clipped evenly.
        // Always advances by the fixed 30-pixel LINE_HEIGHT_SMALL, whatever the setting.
        var y = y
        paintZh!!.textSize = FONT_SIZE_SMALL
        val bounds = Rect()
        paintZh!!.getTextBounds(LINE_DASHED, 0, LINE_DASHED.length, bounds)
        val x = (PAPER_WIDTH - bounds.width()) / 2.0f
        canvas.drawText(LINE_DASHED, x, y, paintZh!!)
        y += LINE_HEIGHT_SMALL
        return y
    }

    // draw double line
    private fun drawLineDouble(y: Float, canvas: Canvas): Float {
        // Works like the dashed rule but with the double string. It also leaves paintZh at 21 px,
        // which the Chinese voucher label in the Uyghur summary then uses, since that helper does
        // not size paintZh.
        var y = y
        paintZh!!.textSize = FONT_SIZE_SMALL
        val bounds = Rect()
        paintZh!!.getTextBounds(LINE_DOUBLE, 0, LINE_DOUBLE.length, bounds)
        val x = (PAPER_WIDTH - bounds.width()) / 2.0f
        canvas.drawText(LINE_DOUBLE, x, y, paintZh!!)
        y += LINE_HEIGHT_SMALL
        return y
    }
}
