package ringtone.player.callback

import com.taldevio.ccghn.llloop.nmnmkj.AlarmSettings

/**
 * Single-method callback that delivers an AlarmSettings value.
 */
interface SettingsMenuFragment {
    fun onSettings(alarmSettings: AlarmSettings)
}
