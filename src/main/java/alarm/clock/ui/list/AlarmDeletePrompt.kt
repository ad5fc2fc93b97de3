package alarm.clock.ui.list

import alarm.clock.list.AlarmItemClickListener

/** The delete prompt opened from a row of the list: the row's click handler and its position. */
class AlarmDeletePrompt(val handler: AlarmItemClickListener, val position: Int)
