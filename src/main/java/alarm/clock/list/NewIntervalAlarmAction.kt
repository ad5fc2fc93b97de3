package alarm.clock.list

import com.taldevio.ccghn.llloop.AddIntervalAlarmActivity
import app.clock.core.alarm.store.AlarmUtils
import app.clock.ui.alarm.AlarmListFragment

class NewIntervalAlarmAction(private val fragment: AlarmListFragment) : () -> Unit {
    override fun invoke() = openEditor()

    private fun openEditor() {
        fragment.selectedAlarm = AlarmUtils.defaultAlarm()
        // Both values are force-unwrapped, so this throws if the fragment is detached or
        // selectedAlarm is null.
        AddIntervalAlarmActivity.launcher.launch(
            fragment.activity!!,
            fragment.selectedAlarm!!,
            fragment
        )
        fragment.refreshAlarms()
    }
}
