package alarm.clock.list

import android.view.Gravity
import app.util.prefs.ActivityDispatcher
import alarm.util.common.ClickSupport

class DrawerOpenerListener(private val fragment: AlarmListFragment) : ClickSupport.ClickBinder {
    override fun run() {
        val activity = fragment.requireActivity()
        ActivityDispatcher.dispatch(activity) {
            fragment.refreshList()
            // When drawerLayout() returns null, the list is still refreshed but no drawer call is
            // made.
            AlarmListFragment.drawerLayout()?.run { 계시음음음(Gravity.LEFT, true) }
        }
    }
}
