/*
 * Handles the interval-alarm click by pairing the list fragment's host activity with a new action
 * bound to that fragment.
 */
package alarm.clock.ui.list

import app.util.prefs.ActivityDispatcher
import android.view.View
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import alarm.clock.list.NewIntervalAlarmAction
import app.clock.ui.alarm.AlarmListFragment

/** Click handler that hands a [NewIntervalAlarmAction] to [ActivityDispatcher] for the fragment's activity. */
class NewIntervalAlarmClick(val fragment: AlarmListFragment) {

    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        // requireActivity throws IllegalStateException when the fragment is not attached, so
        // nothing is dispatched from a detached fragment.
        val activity: FragmentActivity = this.fragment.requireActivity()
        ActivityDispatcher.dispatch(activity, NewIntervalAlarmAction(this.fragment))
    }
}
