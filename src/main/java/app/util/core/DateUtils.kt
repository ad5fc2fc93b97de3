package app.util.core

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates written as "year-month-day hour:minute", e.g. "2024-3-5 7:30".
 */
object DateUtils {
    private fun format() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { isLenient = false }

    fun isDateValid(date: String): Boolean = try {
        format().parse(date)
        true
    } catch (e: ParseException) {
        false
    }

    /**
     * The date as milliseconds since the epoch.
     */
    fun dateToMillis(date: String): Long = format().parse(date)!!.time

    /**
     * Whole days from [from] to [to], negative when [to] is earlier.
     */
    fun daysBetween(from: Date, to: Date): Int = ((to.time - from.time) / (24 * 60 * 60 * 1000L)).toInt()

    /**
     * [date] written in [pattern], e.g. "MM-dd".
     */
    fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(date)
}
