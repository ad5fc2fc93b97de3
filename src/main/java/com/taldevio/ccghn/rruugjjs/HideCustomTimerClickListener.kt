/*
 * Closes the custom-timer entry row and restores the preset panel and start button that
 * AddTimerCallback hid.
 */
package com.taldevio.ccghn.rruugjjs

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.prefs.ActivityDispatcher
import com.gm.alarm.cutesound.R
import com.callanix.app.timer.TimerActivity

internal class HideCustomTimerClickListener(private val activity: TimerActivity) : View.OnClickListener {

    override fun onClick(v: View) = ActivityDispatcher.dispatch(activity)
    {
        activity.findViewById<RelativeLayout>(R.id.rl_bj_or_zdy).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.ll_zdy).visibility = View.GONE
        activity.findViewById<TextView>(R.id.bt_start).visibility = View.VISIBLE
        // Clearing the typed name means that on the next open only the hint set by
        // AddTimerCallback shows in the field.
        activity.findViewById<EditText>(R.id.et_name).setText("")
    }

}
