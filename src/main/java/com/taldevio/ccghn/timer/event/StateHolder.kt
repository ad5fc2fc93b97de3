/*
 * Wraps one TimerState in an immutable value with data-class equality.
 */
package com.taldevio.ccghn.timer.event

data class StateHolder(
    val state: TimerState
) {
    override fun toString(): String = "YOUAYW(state=$state)"
}
