/*
 * Forwards a start-button click through ActivityDispatcher to the activity's toggle.
 */
package com.taldevio.ccghn.rruugjjs

import app.util.prefs.ActivityDispatcher
import com.widget.click.ClickBinder
import com.callanix.app.timer.TimerActivity

@Suppress("unused")
internal class StartClickListener(private val activity: TimerActivity) : ClickBinder.Callback {

    override fun onClick() = ActivityDispatcher.dispatch(activity) {
        activity.toggle()
    }

}
