package alarm.clock.list

import com.taldevio.ccghn.llloop.AddIntervalAlarmActivity
import alarm.clock.list.home.listener.DismissListenerFactory

class GuideShowAction(private val fragment: AlarmListFragment) : () -> Unit {
    override fun invoke() = showGuide()

    private fun showGuide() {
        fragment.setDismissListener(DismissListenerFactory.create())
        // Both values are force-unwrapped, so this throws if the fragment is detached or
        // alarmSettings() returns null.
        AddIntervalAlarmActivity.show(
            fragment.activity!!,
            fragment.alarmSettings()!!,
            fragment
        )
        fragment.refreshList()
    }
}
