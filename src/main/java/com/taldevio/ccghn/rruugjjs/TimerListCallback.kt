/*
 * Removes a timer history entry when its row is deleted, then reloads the activity's list.
 */
package com.taldevio.ccghn.rruugjjs

import app.adapter.item.LabelAdapter
import app.clock.core.alarm.store.AlarmUtils
import app.clock.core.data.store.TimerStore
import app.util.prefs.ActivityDispatcher
import com.callanix.app.timer.TimerActivity

internal class TimerListCallback(private val activity: TimerActivity) : LabelAdapter.OnItemRemoveListener {

    /**
     * Deletes the history entry; a deleted default (1 reading, 2 running) is not put back.
     */
    override fun onItemRemove(position: Int) = ActivityDispatcher.dispatch(activity) {
        // position indexes activity.records, so that list must line up with the adapter's rows.
        // The entry's id, not the position, picks what is removed.
        val id = activity.records[position].id
        if (id == 1) AlarmUtils.setTimerDeleteRead()
        if (id == 2) AlarmUtils.setTimerDeleteRun()
        TimerStore.removeTimer(id)
        activity.refreshRecords()
    }

}
