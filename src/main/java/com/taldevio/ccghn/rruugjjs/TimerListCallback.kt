package com.taldevio.ccghn.rruugjjs

import app.adapter.item.LabelAdapter
import app.clock.core.alarm.store.DownloadDbHelper as TimerConfig
import app.clock.core.data.store.SettingsMenuFragment as TimerRepository
import app.util.prefs.ActivityDispatcher
import com.callanix.app.timer.TimerActivity

internal class TimerListCallback(private val activity: TimerActivity) : LabelAdapter.OnItemRemoveListener {

    /**
     * Deletes the history entry; a deleted default (1 reading, 2 running) is not put back.
     */
    override fun onItemRemove(position: Int) = ActivityDispatcher.dispatch(activity) {
        val id = activity.records[position].id
        if (id == 1) TimerConfig.setTimerDeleteRead()
        if (id == 2) TimerConfig.setTimerDeleteRun()
        TimerRepository.removeTimer(id)
        activity.refreshRecords()
    }

}
