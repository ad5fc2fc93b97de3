package app.ui.dialog

import android.app.Activity
import android.view.View
import com.gm.alarm.cutesound.R
import com.shawnlin.numberpicker.NumberPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimePickerDialogTest {

    private fun show(minutes: Int, reported: MutableList<Int>): TimePickerDialog {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = TimePickerDialog(activity, minutes)
        dialog.listener = object : TimePickerDialog.AlarmListFragment {
            override fun onTimeSet(minutes: Int) {
                reported.add(minutes)
            }
        }
        dialog.show()
        return dialog
    }

    @Test
    fun splitsTheMinuteOfDayAndReportsThePickedTimeOnDone() {
        val reported = mutableListOf<Int>()
        val dialog = show(1500, reported)
        val hour = dialog.findViewById<NumberPicker>(R.id.numberpiker_hour)!!
        val minute = dialog.findViewById<NumberPicker>(R.id.numberpiker_minute)!!
        // Hours wrap at 24: 1500 minutes show as 01:00.
        assertEquals(1, hour.value)
        assertEquals(0, minute.value)
        hour.value = 10
        minute.value = 5
        dialog.findViewById<View>(R.id.tv_done)!!.performClick()
        assertEquals(listOf(605), reported)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cancelReportsNothing() {
        val reported = mutableListOf<Int>()
        val dialog = show(605, reported)
        dialog.findViewById<View>(R.id.tv_cancel)!!.performClick()
        assertEquals(emptyList<Int>(), reported)
        assertFalse(dialog.isShowing)
    }
}
