package com.taldevio.ccghn.rruugjjs

import android.view.View
import app.util.prefs.ActivityDispatcher
import com.callanix.app.timer.TimerActivity

class SaveCustomTimerClickListener(val owner: TimerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // v is ignored, so every view using this listener dispatches the same SaveCustomTimerTask.
        ActivityDispatcher.dispatch(owner, SaveCustomTimerTask(this))
    }
}
