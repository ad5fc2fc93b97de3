/*
 * Declares a callback that receives one AlarmSettings value.
 */
package ringtone.player.callback

import com.taldevio.ccghn.llloop.nmnmkj.AlarmSettings

interface AlarmSettingsCallback {
    fun onSettings(alarmSettings: AlarmSettings)
}
