/*
 * These helpers produce default yyyy-MM-dd date strings for today and for seven days back.
 */
package cn.com.garmerio.psr_bar.vm.main

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

private fun todayStr(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

private fun sevenDaysAgoStr(): String {
    val cal = Calendar.getInstance()
    // Subtracting from the day of the year rolls over month and year boundaries in the default
    // time zone.
    cal.add(Calendar.DAY_OF_YEAR, -7)
    return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
}
