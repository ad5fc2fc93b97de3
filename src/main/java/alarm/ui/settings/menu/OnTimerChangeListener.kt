package alarm.ui.settings.menu

/**
 * The dial's listener (CirclePicker): each step of a drag, the drag's end, and a value set from code.
 */
interface OnTimerChangeListener {
    fun onTimerChanged(time: Float)

    fun onTimerChangeEnd()

    fun onTimerInitialized(time: Float)
}
