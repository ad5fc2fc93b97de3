package app.clock.core.alarm.store

import android.app.AlarmManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.taldevio.ccghn.llloop.nmnmkj.AlarmSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import java.util.Calendar

fun alarm(id: Int, minuteOfDay: Int, days: Int, type: Int = 1) =
    AlarmSettings(id, minuteOfDay, days, true, "默认铃声", "content://settings/system/alarm_alert", "起床", 100, 10, type = type)

/** The weekday bit of the day [daysAhead] from today, Monday being bit 0. */
fun dayBit(daysAhead: Int): Int {
    val cal = Calendar.getInstance()
    cal.add(Calendar.DAY_OF_MONTH, daysAhead)
    return 1 shl ((cal[Calendar.DAY_OF_WEEK] + 5) % 7)
}

/** Wall-clock millis of [minuteOfDay] on the day [daysAhead] from today. */
fun at(daysAhead: Int, minuteOfDay: Int): Long = Calendar.getInstance().apply {
    add(Calendar.DAY_OF_MONTH, daysAhead)
    set(Calendar.HOUR_OF_DAY, minuteOfDay / 60)
    set(Calendar.MINUTE, minuteOfDay % 60)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.timeInMillis

fun scheduledTrigger(): Long? {
    val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(AlarmManager::class.java)
    return shadowOf(manager).peekNextScheduledAlarm()?.triggerAtTime
}

fun assertRingsAt(expected: Long) = assertEquals(expected.toDouble(), scheduledTrigger()!!.toDouble(), 2000.0)

// Idles the main looper until [done] holds; the test fails if 10 s pass first.
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("still waiting after 10 s", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/**
 * Stands in for the device's media store, answering [query] and taking any insert, as a device
 * takes the app's file path (Robolectric's own store refuses the _data column).
 */
fun mediaStore(query: (Uri, Array<out String>?) -> Cursor? = { _, _ -> null }) =
    ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, 1)
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun query(uri: Uri, columns: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) = query(uri, columns)
    })

@RunWith(RobolectricTestRunner::class)
class AlarmSchedulingTest {
    private val now = AlarmUtils.currentMinuteOfDay()

    @Test
    fun aOneTimeAlarmRingsTodayAtItsMinute() {
        AlarmUtils.scheduleNextNormalAlarm(alarm(1, now + 1, -1), false)
        assertRingsAt(at(0, now + 1))
    }

    @Test
    fun theWeekdaySearchSkipsPassedTimesAndEmptyMasks() {
        // Today's time has passed and only today is set: the same day next week.
        AlarmUtils.scheduleNextNormalAlarm(alarm(1, 0, dayBit(0)), false)
        assertRingsAt(at(7, 0))
        // No weekday set: nothing is scheduled and no text is given.
        assertEquals("", AlarmUtils.scheduleNextNormalAlarm(alarm(3, 0, 0), false))
        assertEquals(1, shadowOf(ApplicationProvider.getApplicationContext<Context>()
            .getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
    }

    @Test
    fun repeatAndDurationTexts() {
        assertEquals("周一到周五", AlarmUtils.repeatDescription(31))
        assertEquals("每天", AlarmUtils.repeatDescription(127))
        assertEquals("无重复", AlarmUtils.repeatDescription(-2))
        assertEquals("周一 周三 周日", AlarmUtils.repeatDescription(1 or 4 or 64))
        assertEquals("1小时1分钟", AlarmUtils.formatSeconds(3660))
        assertEquals("1天1小时1分钟1秒", AlarmUtils.formatSeconds(90061))
        assertEquals("0分钟", AlarmUtils.formatSeconds(0))
    }

    @Test
    fun intervalAlarmsRingAtTheNextStepFromTheirBeginDate() {
        val begin = Calendar.getInstance()
        begin.add(Calendar.MINUTE, -210)
        val hourly = alarm(4, 0, -1, type = 2)
        fun beginAt(cal: Calendar) = hourly.apply {
            beginDateYear = cal[Calendar.YEAR]
            beginDateMonth = cal[Calendar.MONTH] + 1
            beginDateDay = cal[Calendar.DAY_OF_MONTH]
            beginDateHour = cal[Calendar.HOUR_OF_DAY]
            beginDateMinute = cal[Calendar.MINUTE]
        }
        beginAt(begin).delayTimeHour = 1
        // Begun three and a half hours ago, every hour: the next step is half an hour away.
        assertEquals("30分钟", AlarmUtils.updateCommemorationAlarm(hourly, false))
        assertRingsAt(at(0, now + 30))

        // Begins twelve hours from now, every hour: the first ring is at the begin time.
        begin.add(Calendar.MINUTE, 210 + 720)
        beginAt(begin)
        assertEquals("12小时", AlarmUtils.updateCommemorationAlarm(hourly, false))

        // No interval and a begin date more than a day ahead: nothing within the day to set.
        hourly.delayTimeHour = 0
        hourly.beginDateDay += 2
        AlarmUtils.cancelAlarm(hourly)
        assertEquals("", AlarmUtils.updateCommemorationAlarm(hourly, false))
        assertNull(scheduledTrigger())
    }
}
