package com.taldevio.ccghn.llloop

import android.os.Vibrator
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.util.prefs.ActivityDispatcher
import app.core.util.alarm.time.DownloadDbHelper
import app.ui.dialog.DatePickerDialog
import app.ui.dialog.DownloadDao
import com.widget.click.ClickBinder
import com.taldevio.ccghn.llkdfg.BaseActivity
import com.taldevio.ccghn.llloop.nmnmkj.AlarmHolder
import com.gm.alarm.cutesound.R
import com.umeng.analytics.MobclickAgent

class AddIntervalAlarmActivity : BaseActivity() {
    private var year: Int = 0
    private var month: Int = 0
    private var beginDateDay: Int = 0

    private var dialogHolder: DatePickerDialog? = null
    private var vibrator: Vibrator? = null

    private var label: String? = null

    private var nameDialogHolder: DownloadDao? = null

    private fun toggleShake() {
        if (vibrator != null && vibrator!!.hasVibrator()) {
            // The switch's own text is the vibrate state, so the alarm flag and this label must
            // always be changed together.
            if (findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text == "开") {
                alarm.setVibrate(false)
                findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = "关"
            } else {
                alarm.setVibrate(true)
                findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = "开"
            }
        } else {
            // A device without a vibrator is forced off on every tap, whatever the label shows.
            alarm.setVibrate(false)
            findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = "关"
        }
    }

    private inner class ShakeSwitchClickListener : View.OnClickListener {
        public override fun onClick(view: View) {
            ActivityDispatcher.dispatch(this@AddIntervalAlarmActivity, ShakeSwitchAction())
        }

        private inner class ShakeSwitchAction : () -> Unit {
            override fun invoke() {
                this@AddIntervalAlarmActivity.toggleShake()
            }
        }
    }

    private fun showNameDialog() {
        MobclickAgent.onEvent(this, "Select_Alarm_Label")
        // Closes either open dialog first, so at most one is showing and none is lost when its
        // holder is replaced.
        dismissDialogs()
        nameDialogHolder = DownloadDao(this, label)
        nameDialogHolder?.setOnTextConfirmListener(AlarmNameSetListener())
        nameDialogHolder?.show()
    }

    private inner class AlarmNameSetListener : DownloadDao.OnTextConfirmListener {
        override fun onNameChanged(nameText: String) {
            // An empty entry keeps the previous label; the view is still refreshed either way.
            if (!TextUtils.isEmpty(nameText)) {
                label = nameText
            }
            findViewById<TextView>(R.id.add_interval_alarm_name).text = label
        }
    }

    private fun dismissDialogs() {
        if (dialogHolder != null) {
            dialogHolder!!.dismiss()
        }
        if (nameDialogHolder != null) {
            nameDialogHolder!!.dismiss()
        }
    }

    private inner class AlarmNameRowListener : ClickBinder.Callback {
        public override fun onClick() {
            ActivityDispatcher.dispatch(this@AddIntervalAlarmActivity, AlarmNameClickAction())
        }

        private inner class AlarmNameClickAction : () -> Unit {
            override fun invoke() {
                this@AddIntervalAlarmActivity.showNameDialog()
            }
        }
    }

    private inner class BeginDateRowListener : ClickBinder.Callback {
        public override fun onClick() {
            ActivityDispatcher.dispatch(this@AddIntervalAlarmActivity, BeginDatePickAction())
        }

        private inner class BeginDatePickAction : () -> Unit {
            override fun invoke() {
                showDatePicker()
            }

            private fun showDatePicker() {
                dismissDialogs()
                dialogHolder = DatePickerDialog(this@AddIntervalAlarmActivity, year, month, beginDateDay)
                dialogHolder?.setOnDateSetListener(AlarmBeginDateListener())
                dialogHolder?.show()
            }

            private inner class AlarmBeginDateListener : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(year: Int, month: Int, day: Int) {
                    // Stored back into the fields so the next picker opens at the date just
                    // chosen.
                    this@AddIntervalAlarmActivity.year = year
                    this@AddIntervalAlarmActivity.month = month
                    this@AddIntervalAlarmActivity.beginDateDay = day
                    alarm.setBeginDateYear(this@AddIntervalAlarmActivity.year)
                    alarm.setBeginDateMonth(this@AddIntervalAlarmActivity.month)
                    alarm.setBeginDateDay(this@AddIntervalAlarmActivity.beginDateDay)
                    // Parts are joined without zero padding, so single-digit months and days show
                    // one digit.
                    findViewById<TextView>(R.id.add_interval_alarm_begin_date).text = this@AddIntervalAlarmActivity.year.toString() + "-" + this@AddIntervalAlarmActivity.month.toString() + "-" + this@AddIntervalAlarmActivity.beginDateDay.toString()
                    // Runs after the three setters so the remaining-time tip is computed from the
                    // new begin date.
                    findViewById<TextView>(R.id.add_interval_alarm_time_tip).text = "提示：距离响铃还有 " + DownloadDbHelper.getRingText(alarm)
                }
            }
        }
    }

    companion object {
        /**
         * Shared by every instance of this screen; reading it before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var alarm: AlarmHolder
    }
}
