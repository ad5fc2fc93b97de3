/*
 * Refreshes the alarm list inside ActivityDispatcher.dispatch, then re-syncs the alarm-type views
 * with the interval alarm type label's current visibility.
 */
package alarm.clock.list

import android.view.View
import android.widget.TextView
import com.gm.alarm.cutesound.R
import app.util.prefs.ActivityDispatcher
import app.clock.ui.alarm.AlarmListFragment

class AlarmListRefreshAction(private val fragment: AlarmListFragment) {

    fun invoke() {
        // requireActivity throws when the fragment is detached, so nothing is dispatched then.
        val activity = fragment.requireActivity()
        ActivityDispatcher.dispatch(activity) {
            fragment.refreshAlarms()
            val tvIntervalAlarmClockType =
                fragment.requireView().findViewById<TextView>(R.id.tv_interval_alarm_clock_type)
            // VISIBLE leads to showAlarmTypeViews; INVISIBLE or GONE both lead to
            // hideAlarmTypeViews.
            if (tvIntervalAlarmClockType.visibility == View.VISIBLE) {
                fragment.showAlarmTypeViews()
            } else {
                fragment.hideAlarmTypeViews()
            }
        }
    }
}
