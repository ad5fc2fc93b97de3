/*
 * Checks under Robolectric that the time picker dialog, opened with a minute count past one day,
 * folds the hours back into a 24-hour clock.
 */
package app.ui.dialog

import android.app.Activity
import com.gm.alarm.cutesound.R
import com.shawnlin.numberpicker.NumberPicker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimePickerDialogTest {

    @Test
    fun hoursWrapAtTwentyFour() {
        // 1500 minutes is 25 hours and 0 minutes, so the hour picker must wrap 25 down to 1.
        val dialog = TimePickerDialog(Robolectric.buildActivity(Activity::class.java).setup().get(), 1500)
        dialog.show()
        // 1500 minutes show as 01:00.
        assertEquals(1, dialog.findViewById<NumberPicker>(R.id.numberpiker_hour)!!.value)
        assertEquals(0, dialog.findViewById<NumberPicker>(R.id.numberpiker_minute)!!.value)
    }
}
