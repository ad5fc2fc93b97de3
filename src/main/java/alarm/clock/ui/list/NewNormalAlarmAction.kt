package alarm.clock.ui.list

import app.clock.core.alarm.store.AlarmUtils
import com.taldevio.ccghn.llloop.AlarmEditor

/** Puts a new alarm on the fragment, opens it with [AlarmEditor] and then closes the fragment's type menu. */
class InitJkView3Lambda(val continuation: InitJkView3Continuation) : () -> Unit {

    override fun invoke() {
        this.continuation.fragment.selectedAlarm = AlarmUtils.defaultAlarm()
        val launcher = AlarmEditor
        val activity = this.continuation.fragment.activity!!
        // Both !! throw NullPointerException: activity is null once the fragment detaches, and
        // the selected alarm is the one just set.
        launcher.launch(activity, this.continuation.fragment.selectedAlarm!!, this.continuation.fragment)
        this.continuation.fragment.hideAlarmTypeViews()
    }
}
