/*
 * Walks the first-run guide under Robolectric. MainActivity launches GuideActivity only on its
 * first start, and the guide's opening dialog leads to PromptActivity. The user then picks a time
 * and days and taps add. The first test grants storage and checks the stored and scheduled alarm,
 * and that the dial's fade stops on destroy. The second denies storage, cancels the follow-up
 * dialog, and checks that the alarm is still saved. Both read the alarm back as id 1.
 */
package com.callanix.app.guide

import android.Manifest
import android.app.Application
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.clock.core.alarm.store.assertRingsAt
import app.clock.core.alarm.store.at
import app.clock.core.alarm.store.dayBit
import app.clock.core.data.store.AlarmStore
import com.callanix.app.page.PromptActivity
import com.dalritia.bbnnh.widget.CirclePicker
import com.gm.alarm.cutesound.R
import com.shawnlin.numberpicker.NumberPicker
import com.taldevio.ccghn.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GuideTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun theFirstStartOpensTheGuideOnceWhichStoresAndSchedulesTheFirstAlarm() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, intent.component!!.className)
        // A second start must launch nothing, so the guide is shown only once.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(shadowOf(app).nextStartedActivity)

        val controller = Robolectric.buildActivity(GuideActivity::class.java, intent).setup()
        val guide = controller.get()
        // Confirming the dialog shown when the guide starts opens PromptActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(PromptActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        guide.findViewById<View>(R.id.iv_screen).performClick()
        // Opens the time picker dialog; 7 and 5 are set directly on its pickers and applied with
        // tv_done.
        guide.findViewById<View>(R.id.ll_selected_time).performClick()
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<NumberPicker>(R.id.numberpiker_hour).value = 7
        picker.findViewById<NumberPicker>(R.id.numberpiker_minute).value = 5
        picker.findViewById<View>(R.id.tv_done).performClick()
        // The chosen time shows zero-padded as 07:05.
        assertEquals("07:05", guide.findViewById<TextView>(R.id.tv_week_time).text)

        // Monday to Friday start on: turn them off, then tomorrow on.
        val days = guide.findViewById<LinearLayout>(R.id.edit_alarm_days_holder)
        (0..4).forEach { days.getChildAt(it).performClick() }
        // dayBit(1) has a single set bit, and its trailing-zero count is the index of that day's
        // toggle in the row.
        days.getChildAt(Integer.numberOfTrailingZeros(dayBit(1))).performClick()
        // Granting storage beforehand lets tv_add save without the permission dialog the second
        // test drives.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        guide.findViewById<View>(R.id.tv_add).performClick()

        val alarm = AlarmStore.findAlarm(1)!!
        // 425 = 7 × 60 + 5, the 07:05 picked above.
        assertEquals(425, alarm.timeInMinutes)
        // After the five weekday toggles only the one day bit is left.
        assertEquals(dayBit(1), alarm.days)
        assertTrue(alarm.isEnabled && guide.isFinishing)
        // assertRingsAt checks the schedule against at(1, 425), the same day argument and minute
        // count.
        assertRingsAt(at(1, 425))
        // The thumb's endless fade stops with the screen.
        val fade = guide.findViewById<CirclePicker>(R.id.timer).imageAlphaAnimator
        assertTrue(fade.isRunning)
        // Destroying through the controller runs the activity's teardown, which must end the
        // running animator.
        controller.destroy()
        assertFalse(fade.isRunning)
    }

    @Test
    fun withStorageDeniedCancelStillSavesAndNoWeekdayRingsOnceTomorrow() {
        // Built directly, without passing through MainActivity.
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        guide.findViewById<View>(R.id.ll_selected_time).performClick()
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<NumberPicker>(R.id.numberpiker_hour).value = 0
        picker.findViewById<NumberPicker>(R.id.numberpiker_minute).value = 0
        // 00:00 is picked, so the alarm's minute count is 0.
        picker.findViewById<View>(R.id.tv_done).performClick()
        val days = guide.findViewById<LinearLayout>(R.id.edit_alarm_days_holder)
        (0..4).forEach { days.getChildAt(it).performClick() }
        // Every weekday has been toggled off, so no day is chosen when adding.
        guide.findViewById<View>(R.id.tv_add).performClick()
        val asked = shadowOf(guide).lastRequestedPermission
        // The request code and permissions are echoed back with both results -1,
        // PackageManager.PERMISSION_DENIED.
        guide.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1, -1))
        // Cancelling the dialog that follows the denial must still save the alarm.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        // With every weekday off, the stored days value is -2 rather than 0.
        assertEquals(-2, AlarmStore.findAlarm(1)!!.days)
        // The alarm is still scheduled for day argument 1 at minute 0.
        assertRingsAt(at(1, 0))
    }
}
