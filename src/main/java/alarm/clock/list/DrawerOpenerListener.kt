/*
 * Click callback that refreshes the fragment's alarms, then opens the shared drawer from the left
 * with animation, all inside ActivityDispatcher.dispatch.
 */
package alarm.clock.list

import android.view.Gravity
import app.util.prefs.ActivityDispatcher
import app.clock.ui.alarm.AlarmListFragment
import com.widget.click.ClickBinder

class DrawerOpenerListener(private val fragment: AlarmListFragment) : ClickBinder.Callback {
    override fun onClick() {
        val activity = fragment.requireActivity()
        ActivityDispatcher.dispatch(activity) {
            fragment.refreshAlarms()
            // When drawerLayout is null, the safe call skips opening, so only the refresh happens.
            AlarmListFragment.drawerLayout?.openDrawer(Gravity.LEFT, true)
        }
    }
}
