/*
 * Starts a timer from a tapped record: it dismisses any open popup, loads the record's duration
 * into the display, then toggles the activity.
 */
package com.taldevio.ccghn.rruugjjs

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import app.util.prefs.ActivityDispatcher
import com.callanix.app.timer.TimerActivity

internal class TimerItemClickListener(private val activity: TimerActivity) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) = ActivityDispatcher.dispatch(activity) {
        activity.popupWindow?.dismiss()
        val timerTime = activity.records[i].timerTime
        // Splits timerTime into its quotient and remainder by 60; for example, 125 gives 2 and 5.
        activity.setTimeDisplay(timerTime / 60, timerTime % 60)
        activity.toggle()
    }

}
