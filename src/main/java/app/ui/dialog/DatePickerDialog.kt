package app.ui.dialog

import android.content.Context

/**
 * Picks a date; months count from 1 here, as the alarms store them.
 */
class DatePickerDialog(context: Context, year: Int, month: Int, day: Int) :
    android.app.DatePickerDialog(context, null, year, month - 1, day) {

    interface OnDateSetListener {
        fun onDateSet(year: Int, month: Int, day: Int)
    }

    fun setOnDateSetListener(listener: OnDateSetListener) {
        setOnDateSetListener { _, year, month, day -> listener.onDateSet(year, month + 1, day) }
    }
}
