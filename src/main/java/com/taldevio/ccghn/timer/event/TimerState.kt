/*
 * Closed set of timer states: two singletons carry no data, and five carry an Int duration or
 * tick.
 */
package com.taldevio.ccghn.timer.event

sealed class TimerState {
    object Idle : TimerState()
    data class Start(val duration: Int) : TimerState()
    data class Running(val tick: Int) : TimerState()
    data class Pause(val duration: Int) : TimerState()
    data class Paused(val tick: Int) : TimerState()
    data class Finish(val duration: Int) : TimerState()
    object Finished : TimerState()
}
