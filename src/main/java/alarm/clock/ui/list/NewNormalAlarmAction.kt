package alarm.clock.ui.list

import app.clock.core.alarm.store.AlarmUtils
import com.taldevio.ccghn.llloop.AddNormalAlarmActivity

/** Puts a new alarm on the fragment, opens it with [AddNormalAlarmActivity] and then closes the fragment's type menu. */
class NewNormalAlarmAction(val click: NewNormalAlarmClick) : () -> Unit {

    override fun invoke() {
        this.click.fragment.selectedAlarm = AlarmUtils.defaultAlarm()
        val activity = this.click.fragment.activity!!
        // Both !! throw NullPointerException: activity is null once the fragment detaches, and
        // the selected alarm is the one just set.
        AddNormalAlarmActivity.launch(activity, this.click.fragment.selectedAlarm!!, this.click.fragment)
        this.click.fragment.hideAlarmTypeViews()
    }
}
