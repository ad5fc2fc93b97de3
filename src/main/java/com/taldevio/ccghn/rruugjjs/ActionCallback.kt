package com.taldevio.ccghn.rruugjjs

import support.view.click.ClickBinder
import app.util.prefs.ActivityDispatcher

class ActionCallback(val owner: HostActivity) : ClickBinder.AlarmListFragment {
    override fun execute() {
        // The toggle runs inside a block dispatched against owner, not directly in execute.
        ActivityDispatcher.dispatch(owner) {
            HostActivity.invokeToggle(owner)
        }
    }
}
