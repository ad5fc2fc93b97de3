package com.taldevio.ccghn.llloop

import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.clock.core.alarm.store.scheduledTrigger
import app.clock.core.data.store.AlertDialogBuilder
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The interval alarm's editor, opened from the alarms tab's add menu. */
@RunWith(RobolectricTestRunner::class)
class AddIntervalAlarmTest {
    private val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())

    /** What the user has answered on the system's all-files access screen. */
    private fun fileAccess(granted: Boolean) {
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context.getSystemService(AppOpsManager::class.java)).setMode("android:manage_external_storage",
            context.applicationInfo.uid, context.packageName, if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openEditor(): AddIntervalAlarmActivity {
        ShadowEnvironment.addExternalDir("sdcard")
        fileAccess(false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.bt_alarm)!!.performClick()
        idle()
        main.findViewById<View>(R.id.iv_interval_alarm_clock_type)!!.performClick()
        idle()
        return Robolectric.buildActivity(AddIntervalAlarmActivity::class.java, app.nextStartedActivity).setup().get()
    }

    /** Turns a picker to [value] as a finger does: the editor reads the pickers when they scroll. */
    private fun AddIntervalAlarmActivity.pick(id: Int, value: Int) {
        val picker = findViewById<NumberPicker>(id)!!
        picker.value = value
        val t = SystemClock.uptimeMillis()
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 10f, 100f + i * 15f, 0))
        }
        assertEquals(value, picker.value)
    }

    /** Saves, going through the request for all-files access, which the user [grants] or not. */
    private fun AddIntervalAlarmActivity.save(grants: Boolean) {
        findViewById<View>(R.id.add_interval_alarm_add)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_setting)!!.performClick()
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, request.intent.action)
        fileAccess(grants)
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent())
    }

    @Test
    fun savesAPickedIntervalAlarmAndTheListSchedulesIt() {
        val begin = Calendar.getInstance().apply { add(Calendar.MINUTE, 30) }
        val editor = openEditor()
        editor.pick(R.id.add_interval_alarm_picker_hours, begin[Calendar.HOUR_OF_DAY])
        editor.pick(R.id.add_interval_alarm_picker_minutes, begin[Calendar.MINUTE])
        editor.findViewById<View>(R.id.add_interval_alarm_begin_date)!!.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(begin[Calendar.YEAR], begin[Calendar.MONTH], begin[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        editor.findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar)!!.progress = 1
        editor.findViewById<View>(R.id.add_interval_alarm_name)!!.performClick()
        ShadowDialog.getLatestDialog().apply {
            findViewById<EditText>(R.id.et_label)!!.setText("吃药")
            findViewById<View>(R.id.tv_confirm)!!.performClick()
        }
        editor.findViewById<View>(R.id.add_interval_alarm_shake_switch)!!.performClick()
        assertEquals("0 月 0 天 1 时 0 分 ", editor.findViewById<TextView>(R.id.add_interval_alarm_every)!!.text.toString())

        editor.save(true)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alarm_tip_ok)!!.performClick()

        val saved = AlertDialogBuilder.loadAlarms().single()
        assertEquals(listOf(2, 1, "吃药", false, true), listOf(saved.type, saved.delayTimeHour, saved.label, saved.isVibrate, saved.isEnabled))
        assertEquals(listOf(begin[Calendar.MONTH] + 1, begin[Calendar.DAY_OF_MONTH], begin[Calendar.HOUR_OF_DAY] * 60 + begin[Calendar.MINUTE]),
            listOf(saved.beginDateMonth, saved.beginDateDay, saved.timeInMinutes))
        assertTrue(editor.isFinishing)
        // The scheduler counts whole seconds from its own clock reading: within two seconds of the minute.
        val minute = begin.timeInMillis - begin[Calendar.SECOND] * 1000 - begin[Calendar.MILLISECOND]
        assertEquals(minute.toDouble(), scheduledTrigger()!!.toDouble(), 2000.0)
    }

    @Test
    fun savingWaitsForFileAccessAndTheTip() {
        val editor = openEditor()
        editor.save(false)
        assertEquals("无法使用文件权限", ShadowToast.getTextOfLatestToast())
        assertEquals(0, AlertDialogBuilder.loadAlarms().size)

        fileAccess(true)
        editor.findViewById<View>(R.id.add_interval_alarm_add)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alarm_tip_help)!!.performClick()
        assertEquals(AlarmHelpActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertEquals(0, AlertDialogBuilder.loadAlarms().size)

        editor.findViewById<View>(R.id.add_interval_alarm_add)!!.performClick()
        ShadowDialog.getLatestDialog().apply {
            findViewById<View>(R.id.cb_alarm_tip_hide)!!.performClick()
            findViewById<View>(R.id.tv_alarm_tip_ok)!!.performClick()
        }
        assertEquals(1, AlertDialogBuilder.loadAlarms().size)
        val next = openEditor()
        fileAccess(true)
        assertEquals("闹钟2", next.findViewById<TextView>(R.id.add_interval_alarm_name)!!.text.toString())
        next.findViewById<View>(R.id.add_interval_alarm_add)!!.performClick()
        assertEquals(2, AlertDialogBuilder.loadAlarms().size)
    }

    @Test
    fun aDayOrMonthIntervalClearsTheOtherBarsAndMinutesOrHoursClearDaysAndMonths() {
        val editor = openEditor()
        fun bar(id: Int) = editor.findViewById<SeekBar>(id)!!
        bar(R.id.add_interval_alarm_hour_seekBar).progress = 2
        bar(R.id.add_interval_alarm_minute_seekBar).progress = 15
        bar(R.id.add_interval_alarm_day_seekBar).progress = 3
        assertEquals("0 月 3 天 0 时 0 分 ", editor.findViewById<TextView>(R.id.add_interval_alarm_every)!!.text.toString())
        bar(R.id.add_interval_alarm_month_seekBar).progress = 1
        bar(R.id.add_interval_alarm_hour_seekBar).progress = 5
        assertEquals("0 月 0 天 5 时 0 分 ", editor.findViewById<TextView>(R.id.add_interval_alarm_every)!!.text.toString())
        assertEquals(listOf(0, 0, 5, 0), AddIntervalAlarmActivity.alarm.run { listOf(delayTimeMonth, delayTimeDay, delayTimeHour, delayTimeMinutes) })
    }
}
