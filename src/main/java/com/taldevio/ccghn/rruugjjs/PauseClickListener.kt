package com.taldevio.ccghn.rruugjjs

import com.widget.click.ClickBinder
import app.util.prefs.ActivityDispatcher
import com.callanix.app.timer.TimerActivity

class PauseClickListener(val owner: TimerActivity) : ClickBinder.Callback {
    override fun onClick() {
        // The toggle runs inside a block dispatched against owner, not directly in onClick.
        ActivityDispatcher.dispatch(owner) {
            owner.toggle()
        }
    }
}
