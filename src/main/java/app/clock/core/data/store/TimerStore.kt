/*
 * Stores timers the way alarms are stored, as one JSON list under its own preference key. Each
 * change loads the full list, edits it in memory and saves it whole. An empty list is written as
 * an empty string, which loadTimers turns back into a new empty list.
 */
package app.clock.core.data.store

import android.text.TextUtils
import app.util.core.PrefsUtil
import com.taldevio.ccghn.timer.event.TimerItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object TimerStore {
    @JvmStatic
    fun loadTimers(): ArrayList<TimerItem> {
        val timerJson = PrefsUtil.getString("ddnz_timer")
        if (TextUtils.isEmpty(timerJson)) {
            return ArrayList<TimerItem>()
        }
        val type = object : TypeToken<List<TimerItem>>() {
        }.type
        // The TypeToken keeps the TimerItem element type, and Gson builds an ArrayList for a List
        // target, which is what lets this cast succeed.
        val timerList = Gson().fromJson<Any>(timerJson, type) as java.util.ArrayList<TimerItem>
        return timerList
    }

    fun clearTimers() {
        // Writes the same empty value that saveTimers uses for an empty list, so a later load
        // returns no timers.
        PrefsUtil.put("ddnz_timer", "")
    }

    fun removeTimer(timerId: Int) {
        val timerList = loadTimers()
        val iterator = timerList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().id == timerId) {
                iterator.remove()
            }
        }
        saveTimers(timerList)
    }

    /**
     * Works as an upsert: every timer with the same id is removed, then the item is appended last.
     */
    fun addTimer(item: TimerItem) {
        val timerList = loadTimers()
        val iterator = timerList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().id == item.id) {
                iterator.remove()
            }
        }
        timerList.add(item)
        saveTimers(timerList)
    }

    /**
     * Returns an object from a fresh load, so changes to it are kept only after it is passed back
     * to addTimer.
     */
    fun findTimer(timerId: Int): TimerItem? {
        val timerList = loadTimers()
        for (iterator in timerList.iterator()) {
            if (iterator.id == timerId) return iterator
        }
        return null
    }

    fun saveTimers(timerList: MutableList<TimerItem>) {
        if (timerList.isEmpty()) {
            PrefsUtil.put("ddnz_timer", "")
        } else {
            PrefsUtil.put("ddnz_timer", Gson().toJson(timerList))
        }
    }
}
