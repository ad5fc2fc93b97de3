package alarm.clock.ui.list

import alarm.clock.ui.list.data.AlarmFactory
import com.taldevio.ccghn.llloop.AlarmEditor

/** Puts a new alarm on the fragment, opens it with [AlarmEditor] and then calls soundUri on the fragment. */
class InitJkView3Lambda(val continuation: InitJkView3Continuation) : () -> Unit {

    override fun invoke() {
        AlarmListFragment.updateSettings(this.continuation.fragment, AlarmFactory.newAlarm())
        val launcher = AlarmEditor.Companion
        val activity = this.continuation.fragment.activity!!
        // Both !! throw NullPointerException: activity is null once the fragment detaches, and
        // currentAlarm must be non-null after updateSettings.
        launcher.launch(activity, AlarmListFragment.currentAlarm(this.continuation.fragment)!!, this.continuation.fragment)
        this.continuation.fragment.soundUri()
    }
}
