package com.taldevio.ccghn.llloop

import android.view.View
import android.widget.TextView
import app.clock.core.alarm.store.AlarmUtils
import com.gm.alarm.cutesound.R

class DayToggleClickListener(
    private val dayBit: Int,
    private val dayView: TextView,
    private val activity: AddNormalAlarmActivity,
    someList: ArrayList<*>
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Toggle the day selection
        if (activity.days < 0) activity.days = 0
        // True when the day's bit is currently clear, so this click adds the day; the same flag
        // then picks the selected background and text color.
        val wasSelected = (activity.days and dayBit) == 0
        activity.days = if (wasSelected) {
            AlarmUtils.orBits(activity.days, dayBit)
        } else {
            AlarmUtils.orMinus(activity.days, dayBit)
        }
        // Update UI
        dayView.background = AlarmUtils.dayBackground(activity, wasSelected)
        // The colors of the selected and unselected day text
        dayView.setTextColor(
            activity.resources.getColor(
                if (wasSelected) R.color.day_text_selected else R.color.day_text_unselected
            )
        )
        // No day left: -1 if the time is still ahead of now, otherwise -2
        if (activity.days <= 0) {
            activity.days = if ((activity.hour * 60 + activity.minute) > AlarmUtils.currentMinuteOfDay()) -1 else -2
        }
        // Update alarm object and remaining time info
        val alarm = AddNormalAlarmActivity.alarm
        alarm.days = activity.days
        // Minutes since midnight; for example, 7:30 gives 450, the same scale compared against
        // currentMinuteOfDay above.
        alarm.timeInMinutes = activity.hour * 60 + activity.minute
        val tipTextView = activity.findViewById<TextView>(R.id.add_normal_alarm_time_tip)
        tipTextView.text = "提示：距离响铃还有 " + AlarmUtils.nextRingText(alarm)
    }
}
