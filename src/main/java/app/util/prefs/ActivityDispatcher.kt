package app.util.prefs

import android.app.Activity
import android.view.ViewGroup

/**
 * Runs a screen's action for its activity.
 */
object ActivityDispatcher {
    @JvmStatic
    fun dispatch(activity: Activity, action: () -> Unit) {
        action()
    }

    /**
     * Stand-in for the ad SDK's banner in [container]: shows no ad.
     */
    @JvmStatic
    fun showAd(activity: Activity, container: ViewGroup?) {
    }
}
