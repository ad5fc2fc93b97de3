/*
 * Converts dial angles to time text and back. On one dial, two turns cover a 24-hour day; on
 * another, one turn covers 60 minutes of countdown. timeToAngle and minutesToAngle reverse these
 * conversions, and currentTimeSeconds gives local wall-clock seconds.
 */
package app.clock.core.data.store

import android.util.Log
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeConverter {
    fun angleToTime(angle: Float, roundToFive: Boolean): String {
        // 角度(720度=24時間)を分に変換
        val elapsedText = String.format(Locale.US, "%.1f", ((angle / 720f) * 1440f).toDouble())
        Log.e("time select endTime", elapsedText)
        var elapsedMinutes = elapsedText.toDouble()
        var elapsedHour = Math.floor(elapsedMinutes / 60).toInt()
        Log.e("time select endHour", elapsedHour.toString())
        // 分を修正
        val elapsedMinute = if (roundToFive) {
            Math.floor((elapsedMinutes % 60) / 5).toInt() * 5
        } else {
            Math.floor((elapsedMinutes % 60)).toInt()

        }
        Log.e("time select endMinute", elapsedMinute.toString())
        val time = "${elapsedHour}:${elapsedMinute}"
        return time
    }

    fun formatHourMinute(seconds: Int): String {
        // Hours wrap at 24, so 90000 seconds gives "01:00".
        val hours = (seconds / 3600) % 24
        val minutes = (seconds / 60) % 60

        return String.format("%02d:%02d", hours, minutes)
    }

    fun formatCountdown(angle: Float): String {
        // 角度(360度=60分)を秒に変換
        val elapsedText = String.format(Locale.US, "%.1f", ((angle / 360f) * 3600f).toDouble())

        Log.e("time select count", elapsedText)

        var elapsedSeconds = elapsedText.toDouble()

        var minute = Math.floor(elapsedSeconds / 60).toInt()
        Log.e("time select minute", minute.toString())

        val second = Math.floor(elapsedSeconds % 60).toInt()
        Log.e("time select secound", second.toString())

        return "${minute}:${second}"
    }

    fun currentTimeSeconds(): Int {
        val calendar = Calendar.getInstance()
        val tz = TimeZone.getDefault()
        val inDaylightTime = tz.inDaylightTime(Date())
        // 夏時間を含めたローカル時刻
        val currentTimeMillis = calendar.timeInMillis + inDaylightTime.let {
            var add = 0
            val offset = calendar.timeZone.rawOffset
            if (it) {
                add += TimeZone.getDefault().dstSavings
            }
            offset + add
        }
        return (currentTimeMillis / 1000).toInt()
    }

    /**
     * Inverse of angleToTime. 13:00 is 780 minutes, so 390 degrees.
     */
    fun timeToAngle(hour: Int, minute: Int): Float {
        return ((((hour * 60) + minute) / 24.0 / 60.0) * 720).toFloat()
    }

    /**
     * Reverses formatCountdown, so 15 minutes and 0 seconds gives 90 degrees.
     */
    fun minutesToAngle(minutes: Int, seconds: Int): Float {
        return (((minutes * 60) + seconds) / 60.0 / 60.0 * 360).toFloat()
    }
}
