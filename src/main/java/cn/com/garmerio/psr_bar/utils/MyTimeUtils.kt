/*
 * Converts an ISO-8601 timestamp with an offset into another pattern, "yyyy-MM-dd HH:mm:ss" by
 * default.
 */
package cn.com.garmerio.psr_bar.utils

import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

object MyTimeUtils {
    fun reformatDateTime(dateTimeStr: String, outputFormat: String = "yyyy-MM-dd HH:mm:ss"): String {
        val formatter = DateTimeFormatter.ofPattern(outputFormat)
        // Input without an offset fails to parse. The parsed offset is kept rather than converted
        // to the device's zone.
        val dateTime = OffsetDateTime.parse(dateTimeStr, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        return dateTime.format(formatter)
    }
}
