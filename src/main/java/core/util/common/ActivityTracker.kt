/*
 * One instance, from getInstance, weakly holds the last activity given to setCurrentActivity;
 * currentActivity is null before any is set or once that activity is collected.
 */
package core.util.common

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Remembers the activity in front, without keeping it alive.
 */
class ActivityTracker private constructor() {
    private var current: WeakReference<Activity>? = null

    val currentActivity: Activity?
        get() = current?.get()

    fun setCurrentActivity(activity: Activity) {
        current = WeakReference(activity)
    }

    companion object {
        private val instance = ActivityTracker()

        @JvmStatic
        fun getInstance() = instance
    }
}
