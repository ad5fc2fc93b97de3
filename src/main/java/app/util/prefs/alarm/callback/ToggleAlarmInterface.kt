package app.util.prefs.alarm.callback

import com.taldevio.ccghn.llloop.nmnmkj.AlarmSettings

/**
 * Told when a row of the alarm list switches its alarm on or off.
 */
interface ToggleAlarmInterface {
    fun toggle(alarm: AlarmSettings)
}
