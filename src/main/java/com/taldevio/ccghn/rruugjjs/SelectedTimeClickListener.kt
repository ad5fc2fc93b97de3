/*
 * Opens the timer activity's popup from a click, first logging the "My_Timer" analytics event, in
 * a block dispatched against the activity.
 */
package com.taldevio.ccghn.rruugjjs

import app.util.prefs.ActivityDispatcher
import com.umeng.analytics.MobclickAgent
import com.widget.click.ClickBinder
import com.callanix.app.timer.TimerActivity

@Suppress("unused")
internal class SelectedTimeClickListener(private val activity: TimerActivity) : ClickBinder.Callback {

    override fun onClick() = ActivityDispatcher.dispatch(activity) {
        MobclickAgent.onEvent(activity, "My_Timer")
        // Hands the activity's current popup to its showPopup.
        activity.showPopup(activity.popupWindow)
    }

}
