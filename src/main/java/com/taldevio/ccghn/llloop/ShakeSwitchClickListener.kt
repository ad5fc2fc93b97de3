/*
 * Toggles the vibrate flag of the shared AddNormalAlarmActivity.alarm, inside
 * ActivityDispatcher.dispatch. The switch TextView's current text is the only state read, and each
 * branch sets alarm.isVibrate and the switch text together so they stay matched. When
 * activity.vibrator is null or reports no vibrator, the flag is forced false and the switch shows
 * the off text whatever it held.
 */
package com.taldevio.ccghn.llloop

import android.view.View
import android.widget.TextView
import app.util.prefs.ActivityDispatcher
import com.gm.alarm.cutesound.R

class ShakeSwitchClickListener(
    private val activity: AddNormalAlarmActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The toggle runs only inside the dispatch callback.
        ActivityDispatcher.dispatch(activity) {
            // Check if the device has vibration capability
            val vibrator = activity.vibrator
            if (vibrator != null && vibrator.hasVibrator()) {
                val shakeSwitch = activity.findViewById<TextView>(R.id.add_normal_alarm_shake_switch)
                // Any text other than the exact on text, including an empty one, counts as off, so
                // that click turns vibration on.
                if (shakeSwitch.text == "开") {
                    // Turn off shake alarm
                    AddNormalAlarmActivity.alarm.isVibrate = false
                    val shakeSwitch = activity.findViewById<TextView>(R.id.add_normal_alarm_shake_switch)
                    shakeSwitch.text = "关"
                } else {
                    // Turn on shake alarm
                    AddNormalAlarmActivity.alarm.isVibrate = true
                    val shakeSwitch = activity.findViewById<TextView>(R.id.add_normal_alarm_shake_switch)
                    shakeSwitch.text = "开"
                }
            } else {
                // No vibrator available
                AddNormalAlarmActivity.alarm.isVibrate = false
                val shakeSwitch = activity.findViewById<TextView>(R.id.add_normal_alarm_shake_switch)
                shakeSwitch.text = "关"
            }
        }
    }
}
