/*
 * Shows a full-width dialog at the bottom of the screen with hour and minute pickers. On creation
 * it splits a minute-of-day value into picker positions, and when Done is tapped it joins them
 * back into minutes. The listener is read at tap time, so it can be assigned at any point before
 * Done is tapped. Cancel and Done both dismiss the dialog, and Done reports a value only when a
 * listener is set.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.gm.alarm.cutesound.R
import com.shawnlin.numberpicker.NumberPicker

class TimePickerDialog(context: Context, private val initialMinutes: Int) : Dialog(context, R.style.DialogStyle) {

    private var hourPicker: NumberPicker? = null
    private var minutePicker: NumberPicker? = null
    var listener: OnTimeSetListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_time_picker)
        setCanceledOnTouchOutside(false)
        // Together with the line above, this blocks both the back key and outside taps, so only
        // the two buttons close the dialog.
        setCancelable(false)
        val window = window
        val lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        initViews()
    }

    fun initViews() {
        hourPicker = findViewById(R.id.numberpiker_hour)
        minutePicker = findViewById(R.id.numberpiker_minute)
        findViewById<View>(R.id.tv_cancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.tv_done).setOnClickListener(ClickListener())

        // Split the stored minute-of-day value into hour and minute
        hourPicker!!.setValue((initialMinutes / 60) % 24)
        // With 1500, the hour picker gets 25 % 24 = 1 and the minute picker gets 0.
        minutePicker!!.setValue(initialMinutes % 60)
    }

    inner class ClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_cancel -> {
                    dismiss()
                }
                R.id.tv_done -> {
                    if (listener != null) {
                        val hour = hourPicker!!.getValue()
                        val minute = minutePicker!!.getValue()
                        // This reverses the split in initViews: 1 h 5 min reports 65, and an input
                        // of 1500 comes back as 60.
                        listener!!.onTimeSet(hour * 60 + minute)
                    }
                    dismiss()
                }
            }
        }
    }

    interface OnTimeSetListener {
        fun onTimeSet(minutes: Int)
    }
}
