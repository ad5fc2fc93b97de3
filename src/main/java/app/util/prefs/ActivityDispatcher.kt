package app.util.prefs

import android.app.Activity

/**
 * Runs a screen's action for its activity.
 */
object ActivityDispatcher {
    @JvmStatic
    fun dispatch(activity: Activity, action: () -> Unit) {
        action()
    }
}
