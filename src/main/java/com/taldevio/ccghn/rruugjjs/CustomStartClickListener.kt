package com.taldevio.ccghn.rruugjjs

import android.view.View
import app.util.prefs.ActivityDispatcher
import com.callanix.app.timer.TimerActivity
import com.gm.alarm.cutesound.R
import com.widget.click.ClickBinder

internal class CustomStartClickListener(private val activity: TimerActivity) : ClickBinder.Callback {

    /**
     * Keeps the custom timer as the select button does, then starts it.
     */
    override fun onClick() = ActivityDispatcher.dispatch(activity) {
        activity.findViewById<View>(R.id.tv_zdy_select).performClick()
        activity.toggle()
    }

}
