/*
 * Stores alarm and timer settings in preferences and turns AlarmSettings into system alarm-clock
 * triggers and countdown text. The scheduling methods, scheduleNextNormalAlarm and
 * updateCommemorationAlarm, work out the minutes until the next ring from the current minute of
 * the day. They pass that delay to scheduleAlarm, which registers an AlarmManager alarm clock
 * whose broadcast PendingIntent is keyed by the alarm id, and return the countdown from
 * formatMinutes. nextRingText and scheduleNextIntervalAlarm compute the same kind of text without
 * scheduling anything. Weekday sets are bit masks, bit 0 for Monday through bit 6 for Sunday,
 * matched against Calendar days through (DAY_OF_WEEK + 5) % 7.
 */
package app.clock.core.alarm.store

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.core.app.AlarmManagerCompat
import com.alsaren.xxsdf.TimerApplication
import com.dsdsc.vcbbbgf.AlarmReceiver
import com.taldevio.ccghn.MainActivity
import com.taldevio.ccghn.llloop.AlarmRingActivity
import core.util.common.ActivityTracker
import com.taldevio.ccghn.llloop.nmnmkj.AlarmSettings
import com.taldevio.ccghn.timer.event.StateHolder
import com.taldevio.ccghn.timer.event.TimerState
import com.google.gson.Gson
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import app.clock.core.json.core.GsonProvider
import app.util.core.PrefsUtil
import app.clock.core.data.store.TimeConverter
import app.clock.core.data.store.AlarmStore
import app.util.core.DateUtils.isDateValid
import app.util.core.DateUtils.dateToMillis
import app.util.core.DateUtils.daysBetween

object AlarmUtils {
    /**
     * Seven labels, index 0 for Monday through 6 for Sunday, in the same order as dayBits;
     * daysToText and getNextAlarmText both index into it.
     */
    val weekDays = arrayListOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
    /**
     * One bit per weekday, 1 for Monday up to 64 for Sunday; daysToText walks these in order so
     * each bit lines up with the weekDays label at the same index.
     */
    private val dayBits = arrayListOf(
        1.shl(0), 1.shl(1), 1.shl(2), 1.shl(3), 1.shl(4), 1.shl(5), 1.shl(6)
    )

    val alarmStyle: Int
        get() {
            return PrefsUtil.getInt("alarm_style", 0)
        }

    fun setTimerSeconds(seconds: Int) {
        return PrefsUtil.put("timer_seconds", seconds)
    }

    fun getTimerSeconds(): Int {
        return PrefsUtil.getInt("timer_seconds", 0)
    }

    /**
     * The state is wrapped in StateHolder before it is turned into JSON, and the timerState getter
     * unwraps the same holder, so the two must change together.
     */
    fun setTimerState(state: TimerState) {
        val stateHolder = StateHolder(state)
        PrefsUtil.put("timer_state", GsonProvider.gson().toJson(stateHolder))
    }

    val timerState: TimerState
        get() {
            val stateString = PrefsUtil.getString("timer_state")
            // Before any state has been saved the stored string is empty, which reads as Idle
            // rather than being parsed.
            if (TextUtils.isEmpty(stateString)) {
                return TimerState.Idle
            } else {
                return GsonProvider.gson().fromJson(
                    stateString,
                    StateHolder::class.java
                ).state
            }
        }

    fun getAlarmIcon(context: Context, isActive: Boolean): Drawable {
        return context.resources.getDrawable(
            if (isActive) {
                R.drawable.ic_alarm_small
            } else {
                R.drawable.ic_alarm_small_off
            }
        )
    }

    fun setAlarmEarphone(alarmEarphone: Int) {
        return PrefsUtil.put("alarm_earphone", alarmEarphone)
    }

    /**
     * Request code 9996 is fixed, and FLAG_UPDATE_CURRENT reuses one PendingIntent for every
     * alarm, refreshing its extras; scheduleAlarm passes it to setAlarmClock as the intent the
     * system shows for the pending alarm.
     */
    fun createActivityPendingIntent(): PendingIntent {
        val alarmIntent = Intent(TimerApplication.context, MainActivity::class.java)
        alarmIntent.putExtra("open_tab", 1)
        return PendingIntent.getActivity(
            TimerApplication.context, 9996, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * delaySeconds is counted from the moment of the call, not from any wall-clock time; the
     * callers subtract the current second so the trigger lands on a whole minute. Scheduling again
     * with the same alarm id replaces the earlier trigger, because AlarmManager matches it by the
     * equal PendingIntent.
     */
    fun scheduleAlarm(alarmSettings: AlarmSettings, delaySeconds: Int) {
        val alarmManager =
            TimerApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        AlarmManagerCompat.setAlarmClock(
            alarmManager,
            System.currentTimeMillis() + (1000 * delaySeconds),
            createActivityPendingIntent(),
            createAlarmPendingIntent(alarmSettings)
        )
    }

    /**
     * The alarm id serves as the request code, so each alarm gets its own broadcast PendingIntent.
     * cancelAlarm relies on rebuilding this exact intent, the same receiver and request code, for
     * AlarmManager.cancel to find the scheduled one.
     */
    fun createAlarmPendingIntent(alarmSettings: AlarmSettings): PendingIntent {
        val alarmIntent = Intent(TimerApplication.context, AlarmReceiver::class.java)
        alarmIntent.putExtra("alarm_id", alarmSettings.id)
        return PendingIntent.getBroadcast(
            TimerApplication.context,
            alarmSettings.id,
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    fun cancelAlarm(alarmSettings: AlarmSettings) {
        val alarmManager =
            TimerApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(createAlarmPendingIntent(alarmSettings))
    }

    fun cancelNotification(notificationId: Int) {
        val notificationManager =
            TimerApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)
    }

    fun setAlarmId(alarmId: Int) {
        return PrefsUtil.put("alarm_id", alarmId)
    }

    fun getAlarmId(): Int {
        return PrefsUtil.getInt("alarm_id", 0)
    }

    fun setTimerEnd(isTimerEnd: Boolean) {
        return PrefsUtil.put("timer_end", isTimerEnd)
    }

    fun isTimerEnd(): Boolean {
        return PrefsUtil.getBoolean("timer_end")
    }

    fun isTimerDeleteRun(): Boolean {
        return PrefsUtil.getBoolean("timer_delete_run")
    }

    /**
     * Only ever writes true; no method here sets the flag back to false.
     */
    fun setTimerDeleteRun() {
        return PrefsUtil.put("timer_delete_run", true)
    }

    fun getAlarmEarphone(): Int {
        return PrefsUtil.getInt("alarm_earphone", 0)
    }


    fun isTimerDeleteRead(): Boolean {
        return PrefsUtil.getBoolean("timer_delete_read")
    }

    /**
     * Like setTimerDeleteRun, this only ever writes true.
     */
    fun setTimerDeleteRead() {
        return PrefsUtil.put("timer_delete_read", true)
    }

    fun setTimerLabelId(timerLabelId: Int) {
        return PrefsUtil.put("timer_label_id", timerLabelId)
    }

    fun getTimerLabelId(): Int {
        return PrefsUtil.getInt("timer_label_id", 3)
    }

    fun setAlarmStyle(alarmStyle: Int) {
        return PrefsUtil.put("alarm_style", alarmStyle)
    }


    /**
     * Written with a plain Gson instance, and getLastAlarmConfig reads it back with one of its
     * own, not GsonProvider.
     */
    fun saveLastAlarmConfig(alarmSettings: AlarmSettings) {
        return PrefsUtil.put("alarm_last_config", Gson().toJson(alarmSettings))
    }

    fun getLastAlarmConfig(): AlarmSettings? {
        val lastAlarm = PrefsUtil.getString("alarm_last_config")
        val gson = Gson()
        return gson.fromJson(lastAlarm, AlarmSettings::class.java)
    }


    /**
     * Rounds the current time up to the next half hour. At 14:20, minutes is 20, so the result is
     * 14*60+30 = 870, which is 14:30. At 14:40 the result is 14*60+60 = 900, which is 15:00.
     */
    fun defaultAlarm(): AlarmSettings {
        val seconds = TimeConverter.currentTimeSeconds()
        val minutes = seconds / 60 % 60
        val hours = seconds / 3600 % 24
        val timeInMinutes = hours * 60 + if (minutes >= 30) 60 else 30
        val defaultAlertSound =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()

        return AlarmSettings(
            0, timeInMinutes, 0, true, "默认铃声", defaultAlertSound, "", 100, 10, true, 1, 0, 0, 0, 0
        )
    }

    /**
     * Covers three kinds of days value. With -1 the ring is today at timeInMinutes, with -2 it is
     * the same time tomorrow, and any other value is a weekday bit mask. When isToast is set, the
     * countdown is also shown as a toast.
     */
    fun scheduleNextNormalAlarm(nextAlarm: AlarmSettings, isToast: Boolean): String {
        val cal = Calendar.getInstance()
        cal.firstDayOfWeek = Calendar.MONDAY
        val today = currentMinuteOfDay()

        when (nextAlarm.days) {
            -1 -> {
                val minutesUntilNotification: Int = nextAlarm.timeInMinutes - today
                // Subtracting the current second makes the trigger fall on the minute itself. At
                // 08:00:20 with an 08:05 alarm, the delay is 5*60-20 = 280 seconds, so it rings at
                // 08:05:00.
                scheduleAlarm(nextAlarm, (minutesUntilNotification * 60) - cal.get(Calendar.SECOND))

                val repeatHint = formatMinutes(minutesUntilNotification)
                if (isToast) {
                    Toast.makeText(TimerApplication.context, "重复闹钟，${repeatHint}后再次响铃", Toast.LENGTH_LONG).show()
                }
                return repeatHint
            }

            -2 -> {
                val minutesUntilNotification: Int =
                    nextAlarm.timeInMinutes - today + 1440
                scheduleAlarm(nextAlarm, (minutesUntilNotification * 60) - cal.get(Calendar.SECOND))

                val repeatHint = formatMinutes(minutesUntilNotification)
                if (isToast) {
                    Toast.makeText(TimerApplication.context, "重复闹钟，${repeatHint}后再次响铃", Toast.LENGTH_LONG).show()
                }
                return repeatHint
            }

            else -> {
                var minutesUntilNotification: Int = 0

                // Eight passes, so today's weekday is checked again a week later once today's time
                // has passed. Take a Monday-only mask (1) on a Monday at 09:00 with an 08:00
                // alarm: i = 0 fails the time test, i = 1 to 6 match no bit, and i = 7 gives
                // 480-540+7*1440 = 10020 minutes.
                for (i in 0..7) {
                    Log.e("scheduleNextNormalAlarm", "${i}")
                    // cal moves forward one day per pass only to read the weekday, while today
                    // stays the real current minute. Calendar.MONDAY (2) maps to (2+5)%7 = 0,
                    // giving bit 1, and SUNDAY (1) maps to 6, giving bit 64.
                    val currentBit = Math.pow(2.0, ((cal[Calendar.DAY_OF_WEEK] + 5) % 7).toDouble())
                        .toInt()
                    if ((nextAlarm.days and currentBit) != 0) {
                        if ((nextAlarm.timeInMinutes > today) || (i > 0)) {
                            minutesUntilNotification =
                                nextAlarm.timeInMinutes - today + i * 1440
                            scheduleAlarm(
                                nextAlarm,
                                (minutesUntilNotification * 60) - cal.get(Calendar.SECOND)
                            )

                            val repeatHint: String = formatMinutes(minutesUntilNotification)
                            if (isToast) {
                                Toast.makeText(
                                    TimerApplication.context,
                                    "重复闹钟，${repeatHint}后再次响铃",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            return repeatHint
                        }
                    }
                    // Prepare for the next day
                    cal.add(Calendar.DAY_OF_MONTH, 1)
                }
                // Reached only when the mask holds none of the seven day bits, for example 0;
                // nothing is scheduled in that case.
                return ""
            }

        }
    }

    /**
     * Works the same as scheduleNextNormalAlarm, with the same three days cases and the same
     * eight-day search, but only returns the countdown text and never schedules or shows a toast.
     */
    fun nextRingText(nextAlarm: AlarmSettings): String {
        val cal = Calendar.getInstance()
        cal.firstDayOfWeek = Calendar.MONDAY
        val today = currentMinuteOfDay()

        when (nextAlarm.days) {
            -1 -> {
                val minutesUntilNotification: Int = nextAlarm.timeInMinutes - today

                val repeatHint = formatMinutes(minutesUntilNotification)
                return repeatHint
            }
            -2 -> {
                val minutesUntilNotification: Int =
                    nextAlarm.timeInMinutes - today + 1440

                val repeatHint = formatMinutes(minutesUntilNotification)
                return repeatHint
            }
            else -> {
                var minutesUntilNotification: Int = 0

                for (i in 0..7) {
                    val currentBit = Math.pow(2.0, ((cal[Calendar.DAY_OF_WEEK] + 5) % 7).toDouble())
                        .toInt()
                    if ((nextAlarm.days and currentBit) != 0) {
                        if ((nextAlarm.timeInMinutes > today) || (i > 0)) {
                            minutesUntilNotification =
                                nextAlarm.timeInMinutes - today + i * 1440
                            val repeatHint: String = formatMinutes(minutesUntilNotification)
                            return repeatHint
                        }
                    }
                    // Prepare for the next day
                    cal.add(Calendar.DAY_OF_MONTH, 1)
                }
                return ""
            }
        }
    }

    fun formatMinutes(minutes: Int): String {
        return formatSeconds(minutes * 60)
    }

    /**
     * Splits the value into parts and appends only the positive ones. 3725 seconds gives 1 hour, 2
     * minutes and 5 seconds, with the days part left out.
     */
    fun formatSeconds(seconds: Int): String {
        val days = seconds / 60 / 60 / 24
        val hours = seconds / 60 / 60 % 24
        val minutes = seconds / 60 % 60
        val remainingSeconds = seconds % 60

        val s = StringBuilder()
        if (days > 0) {
            s.append(
                String.format(
                    TimerApplication.context.getResources().getQuantityString(
                        R.plurals.timer_amount_days,
                        days, days
                    )
                )
            )
        }

        if (hours > 0) {
            s.append(
                String.format(
                    TimerApplication.context.getResources().getQuantityString(
                        R.plurals.timer_amount_hours,
                        hours, hours
                    )
                )
            )
        }

        if (minutes > 0) {
            s.append(
                String.format(
                    TimerApplication.context.getResources().getQuantityString(
                        R.plurals.timer_amount_minutes,
                        minutes, minutes
                    )
                )
            )
        }

        if (remainingSeconds > 0) {
            s.append(
                String.format(
                    TimerApplication.context.getResources().getQuantityString(
                        R.plurals.timer_amount_seconds,
                        remainingSeconds, remainingSeconds
                    )
                )
            )
        }

        var formattedString: String = s.toString().trim()
        // Zero or negative input leaves every part at zero or below, so the text falls back to the
        // zero-minutes plural. For example, -90 gives minutes -1 and seconds -30.
        if (formattedString.length == 0) {
            formattedString = String.format(
                TimerApplication.context.getResources().getQuantityString(
                    R.plurals.timer_amount_minutes,
                    0, 0
                )
            )
        }

        return formattedString
    }


    fun currentMinuteOfDay(): Int {
        val c = Calendar.getInstance()
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)
    }

    /**
     * Only bits 0 to 6 are read. A mask of 5 (bits 0 and 2) lists the Monday and Wednesday labels
     * separated by a space, and the trailing space is trimmed.
     */
    fun daysToText(days: Int): String {
        var daysText: String = ""
        var day = 0
        for (i in dayBits) {
            if ((i and days) != 0) {
                daysText += "" + weekDays[day] + " "
            }
            day++
        }
        return daysText.trim().trimEnd(' ')
    }

    /**
     * Both -1 and -2 give the same text. Masks of consecutive days get a range label: 7 = 1+2+4
     * covers the first three day bits, and 127 covers all seven. Any other mask, such as 5, falls
     * through to daysToText.
     */
    fun repeatDescription(days: Int): String {
        return when (days) {
            -1 -> {
                "无重复"
            }
            -2 -> {
                "无重复"
            }
            6 -> "周二到周三"
            7 -> "周一到周三"
            14 -> "周二到周四"
            15 -> "周一到周四"
            30 -> "周二到周五"
            31 -> "周一到周五"
            62 -> "周二到周六"
            63 -> "周一到周六"
            126 -> "周二到周日"
            127 -> "每天"
            3 -> "周一到周二"
            12 -> "周三到周四"
            24 -> "周四到周五"
            28 -> "周三到周五"
            48 -> "周五到周六"
            56 -> "周四到周六"
            60 -> "周三到周六"
            96 -> "周六到周日"
            112 -> "周五到周日"
            120 -> "周四到周日"
            124 -> "周三到周日"

            else -> {
                daysToText(days)
            }
        }
    }

    /**
     * Handles a recurring alarm whose period is built from delayTimeMonth (counted as 30 days),
     * delayTimeDay, delayTimeHour and delayTimeMinutes, all in minutes, starting from the begin
     * date and time.
     */
    fun updateCommemorationAlarm(nextAlarm: AlarmSettings, isToast: Boolean): String {
        val cal = Calendar.getInstance()
        cal.firstDayOfWeek = Calendar.MONDAY
        val today = currentMinuteOfDay()

        val day = nextAlarm.delayTimeDay * 1440
        val hour = nextAlarm.delayTimeHour * 60
        val minutes = nextAlarm.delayTimeMinutes
        val month = nextAlarm.delayTimeMonth * 30 * 1440

        val delayMinutes = hour + day + minutes + month
        var delayMinutes2 = 0;
        if (
            delayMinutes > 0 && isDateValid(
                nextAlarm.beginDateYear.toString() + "-${nextAlarm.beginDateMonth}-${nextAlarm.beginDateDay} ${nextAlarm.beginDateHour}:${nextAlarm.beginDateMinute}"
            )
        ) {
            val currentTimeMillis = dateToMillis(
                nextAlarm.beginDateYear.toString() + "-${nextAlarm.beginDateMonth}-${nextAlarm.beginDateDay} ${nextAlarm.beginDateHour}:${nextAlarm.beginDateMinute}"
            )
            // Minutes since the begin time: before it, the first ring is at the begin time.
            val elapsed = Math.floorDiv(System.currentTimeMillis() - currentTimeMillis, 60000L)
            // After the begin time, the period minus the elapsed remainder gives the minutes to
            // the next multiple, and an exact multiple yields a whole period rather than 0. With a
            // period of 1440 and a begin time 1500 minutes ago, this gives 1440 - 60 = 1380.
            delayMinutes2 = (if (elapsed < 0) -elapsed else delayMinutes - elapsed % delayMinutes).toInt()
        }else{
            // Both dates use the same Date(year, month, day) form, whose months are 0-based:
            // beginDateMonth is 1-based, hence the - 1.
            val timeInterval = daysBetween(
                Date(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)),
                Date(nextAlarm.beginDateYear, nextAlarm.beginDateMonth - 1, nextAlarm.beginDateDay)
            ) * 1440
            // With no period or an invalid begin string, the ring is at timeInMinutes on the begin
            // date, offset by the day gap that daysBetween reports.
            delayMinutes2 = nextAlarm.timeInMinutes - today + timeInterval
        }

        Log.e(
            "updateCommemorationDay6", delayMinutes2.toString()
        )
        // Schedules only when the next ring falls within the coming day, 1 to 1439 minutes ahead;
        // otherwise nothing is scheduled and "" is returned.
        if (1 <= delayMinutes2 && 1439 >= delayMinutes2) {
            scheduleAlarm(nextAlarm, delayMinutes2 * 60 - cal.get(Calendar.SECOND))

            val repeatHint: String = formatMinutes(delayMinutes2)
            if (isToast) {
                Toast.makeText(
                    TimerApplication.context,
                    "重复闹钟，${repeatHint}后再次响铃",
                    Toast.LENGTH_LONG
                ).show()
            }
            return repeatHint

        }
        return ""
    }

    /**
     * Computes text only and never schedules. When the begin date and time are not in the future,
     * the text falls back to timeInMinutes tomorrow.
     */
    fun scheduleNextIntervalAlarm(nextAlarm: AlarmSettings): String {
        val cal = Calendar.getInstance()
        cal.firstDayOfWeek = Calendar.MONDAY
        val today = currentMinuteOfDay()

        val timeInterval = daysBetween(
            Date(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)),
            Date(nextAlarm.beginDateYear, nextAlarm.beginDateMonth - 1, nextAlarm.beginDateDay)
        ) * 1440
        val delayMinutes: Int = nextAlarm.timeInMinutes - today + timeInterval
        Log.e("scheduleNextIntervalAlarm", delayMinutes.toString())
        if (delayMinutes > 0) {
            return formatMinutes(delayMinutes)
        } else {
            val repeatHint =
                formatMinutes(nextAlarm.timeInMinutes - today + 1440)
            return repeatHint
        }
    }

    fun getNextAlarmText(): String {
        val alarmManager = TimerApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // This is the next alarm clock the system holds, which setAlarmClock in scheduleAlarm
        // registers; it is null when none is pending.
        val nextAlarm = alarmManager.nextAlarmClock
        if(nextAlarm != null){
            val nextAlarmTime = nextAlarm.triggerTime
            //得到日历实例，主要是为了下面的获取时间
            val cld = Calendar.getInstance()
            val tz = TimeZone.getDefault()
            val isDayTime = tz.inDaylightTime(Date())
            // Raw offset plus the DST saving when DST is now in effect, added to the UTC trigger
            // time so formatHourMinute receives local wall-clock seconds.
            var currentZoneOffset = cld.timeZone.rawOffset
            if (isDayTime) {
                currentZoneOffset += TimeZone.getDefault().dstSavings
            }

            cld.timeInMillis = nextAlarmTime
            // The Calendar weekday becomes a weekDays index, with Monday (2) mapping to 0 and
            // Sunday (1) mapping to 6.
            val dayOfWeek = (cld[Calendar.DAY_OF_WEEK] + 5) % 7
            return weekDays[dayOfWeek] + " ${TimeConverter.formatHourMinute(
                ((nextAlarmTime + currentZoneOffset) / 1000).toInt()
            )}"
        }
        return ""
    }

    // Bits of a with the bits of b removed
    fun orMinus(a: Int, b: Int): Int {
        // Or-ing first makes sure every bit of b is set, so subtracting b clears exactly those
        // bits. With a = 7 and b = 2, 7|2 = 7 and 7-2 = 5.
        return orBits(a, b) - b
    }

    fun orBits(a: Int, b: Int): Int {
        return a or b
    }

    /**
     * Cancels the trigger of each stored alarm from position [from] on and drops those alarms from
     * the store; 0 clears them all.
     */
    fun clearAlarms(from: Int) {
        val alarms = AlarmStore.loadAlarms()
        // subList is a view over alarms, so clearing it removes those entries from alarms itself
        // before the list is saved. from must be between 0 and alarms.size, or subList throws.
        val cleared = alarms.subList(from, alarms.size)
        // Triggers are cancelled before the entries are removed, while each AlarmSettings is still
        // at hand to rebuild its PendingIntent.
        cleared.forEach { cancelAlarm(it) }
        cleared.clear()
        AlarmStore.saveAlarms(alarms)
    }

    /**
     * A weekday button's background: tinted when the day is on.
     */
    fun dayBackground(context: Context, isChecked: Boolean): Drawable {
        return context.resources.getDrawable(if (isChecked) R.drawable.bg_day_checked else R.drawable.bg_day_unchecked)
    }

    /**
     * The id of the alarm whose ring screen is in front, "" while none rings.
     */
    fun getRingingAlarmKey(): String {
        val ring = ActivityTracker.getInstance().currentActivity as? AlarmRingActivity
        return if (ring == null || ring.isFinishing) "" else ring.alarm?.id?.toString() ?: ""
    }

    /** The highest id in the store, 0 while it is empty: a new alarm takes the one after it. */
    fun maxId(): Int = AlarmStore.loadAlarms().maxOfOrNull { it.id } ?: 0
}
