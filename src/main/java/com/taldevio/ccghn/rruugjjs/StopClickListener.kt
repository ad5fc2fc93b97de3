/*
 * Stops the timer activity's timer from a click, running the stop inside a block dispatched
 * against the activity.
 */
package com.taldevio.ccghn.rruugjjs

import app.util.prefs.ActivityDispatcher
import com.widget.click.ClickBinder
import com.callanix.app.timer.TimerActivity

@Suppress("unused")
internal class StopClickListener(private val activity: TimerActivity) : ClickBinder.Callback {

    override fun onClick() = ActivityDispatcher.dispatch(activity) {
        // Goes through the activity's stopTimer.
        activity.stopTimer()
    }

}
