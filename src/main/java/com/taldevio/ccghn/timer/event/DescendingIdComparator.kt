/*
 * Orders TimerItem values by descending id; equal ids compare as equal.
 */
package com.taldevio.ccghn.timer.event

class DescendingIdComparator : Comparator<TimerItem> {
    override fun compare(l0: TimerItem, l1: TimerItem): Int {
        return if (l1.id == l0.id) {
            0
        } else {
            // Example: ids 3 and 7 give 1, placing 7 first.
            if (l1.id > l0.id) {
                1
            } else {
                -1
            }
        }
    }
}
