/*
 * Timer entry whose id is fixed while label and timerTime stay mutable.
 */
package com.taldevio.ccghn.timer.event

data class TimerItem(
    val id: Int,
    var label: String,
    var timerTime: Int
) {
    override fun toString(): String = "YOUAYX(id=$id, label=$label, timerTime=$timerTime)"
}
