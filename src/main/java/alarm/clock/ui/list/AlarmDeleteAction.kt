package alarm.clock.ui.list

import alarm.clock.ui.list.data.AlarmStore
import alarm.core.store.DownloadDbHelper

/** Deletes the alarm at the prompt's position and logs the deletion. */
class AlarmDeleteAction(val prompt: AlarmDeletePrompt) : DownloadDbHelper.Action {

    override fun run() {
        val alarmListFragment = this.prompt.handler.fragment
        // position must still index alarms when this runs, or indexing throws
        // IndexOutOfBoundsException; the list is indexed again below.
        AlarmListFragment.updateSettings(alarmListFragment, AlarmListFragment.alarms(alarmListFragment)[this.prompt.position])
        val alarm = AlarmListFragment.alarms(this.prompt.handler.fragment)[this.prompt.position]
        AlarmStore.deleteAlarm(alarm)
        this.prompt.handler.fragment.logEvent("delete_alarm")
    }
}
