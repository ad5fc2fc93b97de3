/*
 * Handles the add-timer click: it logs an analytics event, swaps the preset panel for the
 * custom-entry row, and builds a numbered default name. That name is stored on the activity and
 * shown as the name field's hint.
 */
package com.taldevio.ccghn.rruugjjs

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.prefs.ActivityDispatcher
import com.gm.alarm.cutesound.R
import app.clock.core.alarm.store.AlarmUtils
import app.clock.core.data.store.TimerStore
import com.umeng.analytics.MobclickAgent
import com.widget.click.ClickBinder
import com.callanix.app.timer.TimerActivity

internal class AddTimerCallback(private val activity: TimerActivity) : ClickBinder.Callback {

    override fun onClick() = ActivityDispatcher.dispatch(activity)
    {
        MobclickAgent.onEvent(activity, "Add_Timer")
        // Hides the preset panel and start button and shows the custom-entry row;
        // HideCustomTimerClickListener reverses all three changes.
        activity.findViewById<RelativeLayout>(R.id.rl_bj_or_zdy).visibility = View.GONE
        activity.findViewById<LinearLayout>(R.id.ll_zdy).visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.bt_start).visibility = View.GONE
        // Entries not counted when numbering the default timer name
        val first = if (AlarmUtils.isTimerDeleteRead()) 0 else 1
        val second = if (AlarmUtils.isTimerDeleteRun()) 0 else 1
        // Each flag that is not set subtracts one stored entry; with 5 stored timers and neither
        // flag set, the suffix is 5 - 1 - 1 + 1 = 4.
        activity.name = ("计时器" + (TimerStore.loadTimers().size - first - second + 1))
        activity.findViewById<EditText>(R.id.et_name).hint = activity.name
    }

}
