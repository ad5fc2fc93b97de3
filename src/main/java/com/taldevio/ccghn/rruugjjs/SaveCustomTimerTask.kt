package com.taldevio.ccghn.rruugjjs

import android.view.View
import app.clock.core.alarm.store.AlarmUtils
import app.clock.core.data.store.TimerStore
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.timer.event.TimerItem

/**
 * Keeps the custom timer: the dial's time under its name, as a new history entry with the next
 * label id; then back to the start panel.
 */
class SaveCustomTimerTask(private val listener: SaveCustomTimerClickListener) : () -> Unit {
    override fun invoke() {
        val activity = listener.owner
        val id = AlarmUtils.getTimerLabelId()
        AlarmUtils.setTimerLabelId(id + 1)
        TimerStore.addTimer(TimerItem(id, activity.name, activity.minutes * 60 + activity.seconds))
        activity.refreshRecords()
        activity.findViewById<View>(R.id.bt_zdy_cancel).performClick()
    }
}
