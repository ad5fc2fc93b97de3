package com.taldevio.ccghn.rruugjjs

import com.widget.click.ClickBinder
import app.util.prefs.ActivityDispatcher

class ActionCallback(val owner: HostActivity) : ClickBinder.Callback {
    override fun onClick() {
        // The toggle runs inside a block dispatched against owner, not directly in execute.
        ActivityDispatcher.dispatch(owner) {
            HostActivity.invokeToggle(owner)
        }
    }
}
