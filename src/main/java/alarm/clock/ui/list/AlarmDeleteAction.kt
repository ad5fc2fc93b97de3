package alarm.clock.ui.list

import app.clock.core.data.store.AlarmStore

/** Deletes the alarm at the prompt's position and tells the list, which cancels it. */
class AlarmDeleteAction(val prompt: AlarmDeletePrompt) : Runnable {

    override fun run() {
        val alarmListFragment = this.prompt.handler.fragment
        // position must still index alarms when this runs, or indexing throws
        // IndexOutOfBoundsException; the list is indexed again below.
        alarmListFragment.selectedAlarm = alarmListFragment.alarms[this.prompt.position]
        val alarm = this.prompt.handler.fragment.alarms[this.prompt.position]
        AlarmStore.removeAlarm(alarm)
        this.prompt.handler.fragment.onStatus("delete_alarm")
    }
}
