/*
 * Tests the interval alarm editor reached from MainActivity's add menu: picking its start time,
 * start date, interval and label, saving through a request for all-files access, and the tip
 * dialog that follows a save. fileAccess sets the app-op mode for all-files access. openEditor
 * sets that mode to denied, so a save must ask for it through the settings screen. save answers
 * that request by changing the mode before it returns RESULT_OK. Results are read back from
 * AlarmStore and from scheduledTrigger, and alarm ids are expected to run 1, 2, 3 across the alarm
 * types.
 */
package com.taldevio.ccghn.llloop

import android.app.Activity.RESULT_OK
import android.app.AppOpsManager
import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.clock.core.alarm.store.scheduledTrigger
import app.clock.core.data.store.AlarmStore
import com.gm.alarm.cutesound.R
import com.shawnlin.numberpicker.NumberPicker
import com.taldevio.ccghn.MainActivity
import com.taldevio.ccghn.dddfgg.AlarmHelpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The interval alarm's editor, opened from the alarms tab's add menu. */
@RunWith(RobolectricTestRunner::class)
class AddIntervalAlarmTest {
    /**
     * The application context, whose shadow collects the activities started from menus and help
     * links.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /** What the user has answered on the system's all-files access screen. */
    private fun fileAccess(granted: Boolean) = shadowOf(context.getSystemService(AppOpsManager::class.java)).setMode(
        "android:manage_external_storage", context.applicationInfo.uid, context.packageName,
        if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)

    /** The editor that the add menu's [type] entry starts. */
    private fun fromMenu(type: Int): Intent {
        // A fresh MainActivity for each call; bt_alarm opens the add menu and type picks the
        // editor from it, with an idle after each click so the menu has appeared.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (id in listOf(R.id.bt_alarm, type)) {
            main.findViewById<View>(id)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The editor is built from this very intent, so whatever extras the menu adds reach it.
        return shadowOf(context).nextStartedActivity
    }

    private fun openEditor(): AddIntervalAlarmActivity {
        // Registers an external storage directory with ShadowEnvironment, and the app-op is then
        // set to denied, so every editor starts without all-files access.
        ShadowEnvironment.addExternalDir("sdcard")
        fileAccess(false)
        return Robolectric.buildActivity(AddIntervalAlarmActivity::class.java, fromMenu(R.id.iv_interval_alarm_clock_type)).setup().get()
    }

    private fun AddIntervalAlarmActivity.click(id: Int) = findViewById<View>(id)!!.performClick()

    private fun AddIntervalAlarmActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** Turns a picker to [value] and touches it, as a finger does: the editor reads the pickers when they scroll. */
    private fun AddIntervalAlarmActivity.pick(id: Int, value: Int) {
        // Setting value alone is not what the editor reads, so a down, move and up gesture
        // follows: 10 ms apart, moving from y 100 to 115 to 130.
        val picker = findViewById<NumberPicker>(id)!!
        picker.value = value
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            picker.dispatchTouchEvent(MotionEvent.obtain(0, i * 10L, action, 10f, 100f + i * 15f, 0))
        }
        // Checks that the touch did not scroll the picker off the value just set.
        assertEquals(value, picker.value)
    }

    /** Saves through the request for all-files access, which the user [grants] or not. */
    private fun AddIntervalAlarmActivity.save(grants: Boolean) {
        // The add button first shows a dialog, and its bt_setting button starts the settings
        // request.
        click(R.id.add_interval_alarm_add)
        getLatestDialog().findViewById<View>(R.id.bt_setting)!!.performClick()
        val request = shadowOf(this).nextStartedActivityForResult
        // The request must target the system screen for all-files access.
        assertEquals("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION", request.intent.action)
        // The mode is changed before the result arrives, as a user on that screen would do, so the
        // editor reads the new state when it checks again.
        fileAccess(grants)
        shadowOf(this).receiveResult(request.intent, RESULT_OK, Intent())
    }

    @Test
    fun savesAPickedIntervalAlarmAndTheListSchedulesIt() {
        // Thirty minutes ahead puts the start in the future; the date comes from the same
        // Calendar, so time and date agree even past midnight.
        val begin = Calendar.getInstance().apply { add(Calendar.MINUTE, 30) }
        val editor = openEditor()
        editor.pick(R.id.add_interval_alarm_picker_hours, begin[Calendar.HOUR_OF_DAY])
        editor.pick(R.id.add_interval_alarm_picker_minutes, begin[Calendar.MINUTE])
        editor.click(R.id.add_interval_alarm_begin_date)
        (getLatestDialog() as DatePickerDialog).apply {
            // Calendar months start at 0, the same numbering that updateDate takes.
            updateDate(begin[Calendar.YEAR], begin[Calendar.MONTH], begin[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Seek bar progress 1 is expected to be saved as delayTimeHour 1.
        editor.findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar)!!.progress = 1
        editor.click(R.id.add_interval_alarm_name)
        getLatestDialog().apply {
            findViewById<EditText>(R.id.et_label)!!.setText("吃药")
            findViewById<View>(R.id.tv_confirm)!!.performClick()
        }
        // The shake switch starts on, so one click leaves isVibrate false.
        editor.click(R.id.add_interval_alarm_shake_switch)
        editor.save(true)
        // The tip dialog shown after a granted save must be dismissed before the alarm is stored.
        getLatestDialog().findViewById<View>(R.id.tv_alarm_tip_ok)!!.performClick()

        val saved = AlarmStore.loadAlarms().single()
        // Type 2 marks an interval alarm. The month is stored counting from 1, and the time as
        // minutes since midnight, e.g. 07:45 gives 7 × 60 + 45 = 465.
        assertEquals(listOf(2, 1, "吃药", false, true, begin[Calendar.MONTH] + 1, begin[Calendar.DAY_OF_MONTH],
            begin[Calendar.HOUR_OF_DAY] * 60 + begin[Calendar.MINUTE]), saved.run {
            listOf(type, delayTimeHour, label, isVibrate, isEnabled, beginDateMonth, beginDateDay, timeInMinutes) })
        assertTrue(editor.isFinishing)
        // The scheduler counts whole seconds from its own clock reading: within two seconds of the minute.
        val minute = begin.timeInMillis - begin[Calendar.SECOND] * 1000 - begin[Calendar.MILLISECOND]
        assertEquals(minute.toDouble(), scheduledTrigger()!!.toDouble(), 2000.0)
    }

    /**
     * Shows that a denied request saves nothing, and that the tip dialog keeps coming back until
     * it is hidden.
     */
    @Test
    fun savingWaitsForFileAccessAndTheTipUntilItIsTurnedOff() {
        val editor = openEditor()
        // A denied request only shows a toast.
        editor.save(false)
        assertEquals("无法使用文件权限", ShadowToast.getTextOfLatestToast())
        // With access granted, the next click goes straight to the tip dialog; its help link opens
        // AlarmHelpActivity and still saves nothing.
        fileAccess(true)
        editor.click(R.id.add_interval_alarm_add)
        getLatestDialog().findViewById<View>(R.id.tv_alarm_tip_help)!!.performClick()
        assertEquals(AlarmHelpActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
        assertEquals(0, AlarmStore.loadAlarms().size)

        // Ticking cb_alarm_tip_hide before OK saves the alarm with id 1 and stops the tip from
        // appearing on later saves.
        editor.click(R.id.add_interval_alarm_add)
        getLatestDialog().apply {
            findViewById<View>(R.id.cb_alarm_tip_hide)!!.performClick()
            findViewById<View>(R.id.tv_alarm_tip_ok)!!.performClick()
        }
        // A normal alarm saved in between takes the next id, and the next interval alarm the one after
        Robolectric.buildActivity(AddNormalAlarmActivity::class.java, fromMenu(R.id.iv_normal_alarm_clock_type)).setup().get()
            .findViewById<View>(R.id.add_normal_alarm_add)!!.performClick()
        // Ids 1 and 2 are now taken, so the new editor's default name carries the next id, 3.
        val next = openEditor()
        assertEquals("闹钟3", next.text(R.id.add_interval_alarm_name))
        fileAccess(true)
        // With the tip hidden, the add button saves at once, leaving ids 1, 2 and 3 in the store.
        next.click(R.id.add_interval_alarm_add)
        assertEquals(listOf(1, 2, 3), AlarmStore.loadAlarms().map { it.id })
    }
}
