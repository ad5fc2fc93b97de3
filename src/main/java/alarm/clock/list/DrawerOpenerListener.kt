package alarm.clock.list

import android.view.Gravity
import app.util.prefs.ActivityDispatcher
import com.widget.click.ClickBinder

class DrawerOpenerListener(private val fragment: AlarmListFragment) : ClickBinder.Callback {
    override fun onClick() {
        val activity = fragment.requireActivity()
        ActivityDispatcher.dispatch(activity) {
            fragment.refreshList()
            // When drawerLayout() returns null, the list is still refreshed but no drawer call is
            // made.
            AlarmListFragment.drawerLayout()?.run { 계시음음음(Gravity.LEFT, true) }
        }
    }
}
