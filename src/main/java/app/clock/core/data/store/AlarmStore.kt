/*
 * Keeps the alarm list as one JSON string in preferences. Every call re-reads that string, so no
 * list is held in memory between calls. Each change loads the whole list, edits it, then writes it
 * back through saveAlarms. An empty list is written as an empty string, which loadAlarms reads
 * back as a new empty list.
 */
package app.clock.core.data.store

import android.text.TextUtils
import app.util.core.PrefsUtil
import com.taldevio.ccghn.llloop.nmnmkj.AlarmSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object AlarmStore {
    @JvmStatic
    fun loadAlarms(): ArrayList<AlarmSettings> {
        // A missing or empty value means no alarms are stored, so a new empty list is returned
        // without calling Gson.
        val jsonString = PrefsUtil.getString("ddnz_alarm")
        if (TextUtils.isEmpty(jsonString)) {
            return ArrayList<AlarmSettings>()
        }

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // AlarmSettings objects rather than generic maps.
        val type = object : TypeToken<List<AlarmSettings>>() {
        }.type
        // Gson builds an ArrayList for a List target by default, which is what lets this cast
        // succeed.
        val alarmList = Gson().fromJson<Any>(jsonString, type) as java.util.ArrayList<AlarmSettings>

        return alarmList
    }

    fun removeDisabledAlarms() {
        val alarmList = loadAlarms()

        // 無効なアラームリストを削除
        val iterator = alarmList.iterator()
        while (iterator.hasNext()) {
            if (!iterator.next().isEnabled) iterator.remove()
        }

        // アラームロードを保存
        saveAlarms(alarmList)
    }

    /**
     * Copies the listed fields onto every stored entry whose id matches; the id itself is never
     * changed. If nothing matches, the list is saved unchanged and the item is not added, so new
     * alarms must go through addAlarm.
     */
    fun updateAlarm(item: AlarmSettings) {
        val alarmList = loadAlarms()

        // アラーム更新
        for (iterator in alarmList.iterator()) {
            if (iterator.id == item.id) {
                iterator.timeInMinutes = item.timeInMinutes
                iterator.days = item.days
                iterator.isEnabled = item.isEnabled
                iterator.soundTitle = (item.soundTitle)
                iterator.soundUri = (item.soundUri)
                iterator.label = item.label
                iterator.volume = item.volume
                iterator.delayTimeInMinutes = item.delayTimeInMinutes
            }
        }

        // アラームロードを保存
        saveAlarms(alarmList)
    }

    fun removeAlarm(item: AlarmSettings) {
        val alarmList = loadAlarms()

        // アラーム削除
        val iterator = alarmList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().id == item.id) {
                iterator.remove()
            }
        }

        // アラームロードを保存
        saveAlarms(alarmList)
    }

    /**
     * Works as an upsert: all entries with the same id are dropped first, then the item is
     * appended at the end. For example, ids [1, 2, 3] plus id 2 become [1, 3, 2].
     */
    fun addAlarm(item: AlarmSettings) {
        val alarmList = loadAlarms()

        // アラーム削除
        val iterator = alarmList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().id == item.id) {
                iterator.remove()
            }
        }

        // アラームロード追加
        alarmList.add(item)

        // アラームロードを保存
        saveAlarms(alarmList)
    }

    /**
     * The result comes from a fresh load, so edits to it persist only after it is passed to
     * updateAlarm or addAlarm.
     */
    fun findAlarm(alarmId: Int): AlarmSettings? {
        val alarmList = loadAlarms()

        // アラームIDが一致する場合、検索後アラーム情報取得
        for (iterator in alarmList.iterator()) {
            if (iterator.id == alarmId) return iterator
        }

        return null
    }

    fun saveAlarms(alarmList: MutableList<AlarmSettings>) {
        if (alarmList.isEmpty()) {
            // アラームリストが0ならリスト自体削除
            PrefsUtil.put("ddnz_alarm", "")
        } else {
            // アラームリストを文字列に変更して保存
            PrefsUtil.put("ddnz_alarm", Gson().toJson(alarmList))
        }
    }
}
