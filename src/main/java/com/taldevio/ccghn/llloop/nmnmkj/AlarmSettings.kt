/*
 * Holds one alarm's settings as a mutable record: time, days, sound, label and volume, plus delay
 * parts (minutes, hours, days, months) and start-date parts that default to zero.
 */
package com.taldevio.ccghn.llloop.nmnmkj

/**
 * Every property is a var, so the generated equals and hashCode change when an instance is
 * mutated, and an instance mutated inside a hash-based collection can no longer be found there.
 */
data class AlarmSettings(
    var id: Int,
    var timeInMinutes: Int,
    var days: Int,
    var isEnabled: Boolean,
    var soundTitle: String,
    var soundUri: String,
    var label: String,
    var volume: Int,
    var delayTimeInMinutes: Int,
    var isVibrate: Boolean = true,
    var type: Int = 1,
    var delayTimeMinutes: Int = 0,
    var delayTimeHour: Int = 0,
    var delayTimeDay: Int = 0,
    var delayTimeMonth: Int = 0,
    /**
     * 起始时间
     */
    var beginDateYear: Int = 0,
    var beginDateMonth: Int = 0,
    var beginDateDay: Int = 0,
    var beginDateHour: Int = 0,
    var beginDateMinute: Int = 0
) {
    /**
     * Replaces the generated toString with one that prints every constructor property under a
     * fixed prefix and wraps string values in single quotes.
     */
    override fun toString(): String {
        return "YOUAXJ(id=$id, timeInMinutes=$timeInMinutes, days=$days, isEnabled=$isEnabled, " +
                "soundTitle='$soundTitle', soundUri='$soundUri', label='$label', volume=$volume, " +
                "delayTimeInMinutes=$delayTimeInMinutes, isVibrate=$isVibrate, type=$type, " +
                "delayTimeMinutes=$delayTimeMinutes, delayTimeHour=$delayTimeHour, delayTimeDay=$delayTimeDay, " +
                "delayTimeMonth=$delayTimeMonth, beginDateYear=$beginDateYear, beginDateMonth=$beginDateMonth, " +
                "beginDateDay=$beginDateDay, beginDateHour=$beginDateHour, beginDateMinute=$beginDateMinute)"
    }
}
