package app.util.prefs

import android.app.Activity
import android.view.ViewGroup
import com.app.ext.showBanner

/**
 * Runs a screen's action for its activity.
 */
object ActivityDispatcher {
    @JvmStatic
    fun dispatch(activity: Activity, action: () -> Unit) {
        action()
    }

    // The ad's plain stand-in: the banner stand-in, which shows nothing.
    @JvmStatic
    fun showAd(activity: Activity, container: ViewGroup?) { container?.let(::showBanner) }
}
