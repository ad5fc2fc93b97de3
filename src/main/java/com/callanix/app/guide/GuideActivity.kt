/*
 * Runs a guided screen that walks the user through setting up one alarm and saving it. initData
 * builds the alarm (id 1, weekday bit mask 31), pushes its time into the circular picker and draws
 * seven weekday toggles from its bits. initView wires the clicks, shows a permission prompt dialog
 * and reveals the setup views on the first screen tap. The picker, the time dialog and the day
 * toggles all write into the shared alarm field. Within this class, saveAlarm runs only from the
 * storage permission callback, where it stores and schedules that alarm and then closes the
 * screen.
 */
package com.callanix.app.guide

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.clock.core.alarm.store.AlarmUtils
import app.clock.core.data.store.AlarmStore
import app.clock.core.data.store.TimeConverter
import app.permission.core.PermissionRequester
import app.permission.core.PermissionResult
import alarm.ui.settings.menu.OnTimerChangeListener
import com.widget.click.ClickBinder
import core.util.common.StatusBarHelper
import common.ui.dialog.ConfirmDialog
import app.ui.dialog.TimePickerDialog
import com.dalritia.bbnnh.widget.CirclePicker
import com.taldevio.ccghn.llkdfg.BaseActivity
import com.taldevio.ccghn.llloop.nmnmkj.AlarmSettings
import com.callanix.app.page.PromptActivity
import com.gm.alarm.cutesound.R
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import reactive.core.callback.PermissionConsumer

class GuideActivity : BaseActivity() {
    /**
     * Set on the first tap of iv_screen so the reveal of the setup views runs once; nothing in
     * this class resets it.
     */
    private var guideStarted = false
    private var timePicker: TimePickerDialog? = null
    /**
     * The single alarm edited on this screen; it is lateinit, so initData must have run before any
     * click handler or picker callback reads it.
     */
    private lateinit var alarm: AlarmSettings

    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun initData() {
        this.alarm = AlarmUtils.defaultAlarm()
        this.alarm.id = 1
        this.alarm.label = "闹钟1"
        // 31 sets bits 0 to 4 (1+2+4+8+16), so the first five of the seven day buttons start
        // checked.
        this.alarm.days = 31
        // Splits minutes into hour and minute, e.g. 425 gives 7 and 5, which setTimerTime turns
        // back into a picker angle.
        this.setTimerTime(this.alarm.timeInMinutes / 60, this.alarm.timeInMinutes % 60)
        this.showDayButtons()
    }

    override fun initView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this, "Guide")
        StatusBarHelper.setTopPadding(this, find<TextView>(R.id.tv_title2))

        StatusBarHelper.setLightMode(this, true)
        ClickBinder.bind(
            find<LinearLayout>(R.id.ll_selected_time),
            object : ClickBinder.Callback {
                override fun onClick() {
                    // Each tap builds a new dialog seeded with the current alarm.timeInMinutes and
                    // replaces the earlier reference held in timePicker.
                    timePicker = TimePickerDialog(this@GuideActivity, alarm.timeInMinutes)
                    timePicker?.listener = (object : TimePickerDialog.OnTimeSetListener {
                        override fun onTimeSet(timeInMinutes: Int) {
                            // The picker keeps its first listener, so later drags keep writing
                            // into alarm.timeInMinutes.
                            setTimerTime(timeInMinutes / 60, timeInMinutes % 60)
                        }
                    })
                    timePicker?.show()
                }
            }
        )
        ClickBinder.bind(
            find<TextView>(R.id.tv_later),
            object : ClickBinder.Callback {
                override fun onClick() {
                    finish()
                }
            }
        )
        ClickBinder.bind(
            find<TextView>(R.id.tv_add),
            object : ClickBinder.Callback {
                override fun onClick() {
                    requestStoragePermission()
                }
            }
        )
        // Shown every time initView runs; only the confirm button acts, opening PromptActivity.
        ConfirmDialog(this, "为确保闹钟正常响铃，请按提示开启相关权限").apply {
            setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onConfirm() {
                    this@GuideActivity.startActivity<PromptActivity>()
                }
            });
            show()
        }
        find<ImageView>(R.id.iv_screen)
            .setOnClickListener { v ->
                if (!guideStarted) {
                    guideStarted = true
                    find<TextView>(R.id.tv_title2).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_title3).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_title1).visibility = View.GONE
                    find<TextView>(R.id.tv_hour).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_colon).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_minute).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_week_time).visibility = View.GONE
                    find<ImageView>(R.id.iv_time_guide).visibility = View.GONE
                    find<LinearLayout>(R.id.edit_alarm_days_holder).visibility = View.VISIBLE
                    find<RelativeLayout>(R.id.rl_add_alarm).setBackgroundColor(
                        resources.getColor(R.color.guide_background)
                    )
                    find<ImageView>(R.id.iv_week_guide).visibility = View.GONE
                    find<LinearLayout>(R.id.ll_guide_time).visibility = View.VISIBLE
                    find<ImageView>(R.id.iv_screen).visibility = View.GONE
                    // Starts the picker animation once the time views are visible.
                    find<CirclePicker>(R.id.timer).startAnimation(true)
                    find<TextView>(R.id.tv_guide_status).text = "滑动圆圈或点击数字设置闹钟"
                    find<TextView>(R.id.tv_guide_status).setTextColor(Color.parseColor("#999999"))
                }
            }
    }

    fun saveAlarm() {
        // No weekday selected: days gets -1 or -2 depending on AlarmUtils.currentMinuteOfDay()
        if (alarm.days <= 0) {
            // The marker depends on whether the chosen time is past the current minute of the day.
            alarm.days = if (alarm.timeInMinutes > AlarmUtils.currentMinuteOfDay()) -1 else -2
        }
        // The order is remove, enable, add, then schedule, so the alarm is stored and scheduled
        // with isEnabled already true.
        AlarmStore.removeAlarm(alarm)
        alarm.isEnabled = true
        AlarmStore.addAlarm(alarm)
        AlarmUtils.scheduleNextNormalAlarm(alarm, false)
        // Closes the guide after saving, so the add button cannot save a second time from this
        // screen.
        finish()
    }

    /**
     * TimeConverter.angleToTime must return "H:M" with both parts numeric, or toInt() throws.
     * Example: 7 and 5 give "07", "05" and "07:05", and timeInMinutes becomes 7*60+5 = 425.
     */
    private fun updateTimeDisplay(timerTime: Float, isEnd: Boolean = false) {
        val timeStr = TimeConverter.angleToTime(timerTime, isEnd).split(":")
        val hour = timeStr[0].toInt()
        val minute = timeStr[1].toInt()
        find<TextView>(R.id.tv_hour).text = if (hour < 10) "0$hour" else "$hour"
        find<TextView>(R.id.tv_minute).text = if (minute < 10) "0$minute" else "$minute"
        find<TextView>(R.id.tv_week_time).text = String.format("%02d:%02d", hour, minute)
        // This is the only assignment to alarm.timeInMinutes in this class; saveAlarm compares the
        // value written here against the current minute of the day.
        alarm.timeInMinutes = hour * 60 + minute
    }

    private fun showDayButtons() {
        val dayNames = AlarmUtils.weekDays
        Log.e("alarm day", dayNames.toString())
        // One pass per weekday index; pow runs 1, 2, 4, … 64, so day i maps to bit i of
        // alarm.days.
        for (i in listOf(0, 1, 2, 3, 4, 5, 6)) {
            // each weekday is one bit of alarm.days
            val pow: Int = Math.pow(2.0, i.toDouble()).toInt()
            Log.e("alarm pow", pow.toString())
            val dayText: TextView =
                layoutInflater.inflate(R.layout.alarm_day_text, find<LinearLayout>(R.id.edit_alarm_days_holder), false) as TextView
            Log.e("alarm dayText", dayNames[i])
            dayText.text = dayNames[i]
            // The negative markers from saveAlarm (-1, -2) and 0 all render every day unchecked.
            val isChecked = if (alarm.days > 0) alarm.days and pow != 0 else false
            Log.e("alarm check", isChecked.toString())
            dayText.background = AlarmUtils.dayBackground(this, isChecked)
            dayText.setTextColor(if (isChecked) resources.getColor(R.color.new_blue) else resources.getColor(R.color.lite_grey))
            dayText.setOnClickListener { view ->
                if (alarm.days < 0) {
                    alarm.days = 0
                }
                // True when the bit was clear before this tap, e.g. days 31 and pow 32 gives 0, so
                // orBits is called and the button is drawn checked.
                var dayChecked = (alarm.days and pow) == 0
                if (dayChecked) {
                    alarm.days = AlarmUtils.orBits(alarm.days, pow)
                } else {
                    alarm.days = AlarmUtils.orMinus(alarm.days, pow)
                }
                // The button is redrawn from dayChecked, the new state after the tap, not from the
                // state before it.
                dayText.background = AlarmUtils.dayBackground(this, dayChecked)
                dayText.setTextColor(if (dayChecked) resources.getColor(R.color.new_blue) else resources.getColor(R.color.lite_grey))
            }
            find<LinearLayout>(R.id.edit_alarm_days_holder).addView(dayText)
        }
    }

    @SuppressLint("CheckResult")
    fun requestStoragePermission() {
        // Asks for read and write storage together; the returned subscription is not kept, which
        // the CheckResult suppression covers.
        PermissionRequester(this).request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe(object : PermissionConsumer<PermissionResult?>() {
            override fun onGranted(permission: PermissionResult?) {
                // The !! throws if the consumer ever receives a null result.
                if (permission!!.granted) {
                    saveAlarm()
                } else {
                    val dialog = ConfirmDialog(this@GuideActivity, "为确保闹钟正常响铃，需要您授权相应的储存权限！")
                    dialog.setActionListener(object : ConfirmDialog.ActionListener {
                        override fun cancel() {
                            // Declining in the dialog still saves the alarm without the
                            // permission.
                            saveAlarm()
                        }

                        // Opens this app's system details page so the user can grant the
                        // permission there; this path does not save, and the guide stays open.
                        override fun onConfirm() {
                            val intent =
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", packageName, null)
                            startActivity(intent)
                        }
                    })
                    dialog.show()
                }
            }
        })
    }

    private fun setTimerTime(hourOfDay: Int, minute: Int) {
        // The hour and minute become the angle value that seeds the circular picker.
        val timeInMinutes = TimeConverter.timeToAngle(hourOfDay, minute)
        find<CirclePicker>(R.id.timer).setInitialTime(timeInMinutes)
        // The picker keeps only the first listener it is given. Each drag step updates the display
        // and alarm.timeInMinutes, passing isEnd.
        find<CirclePicker>(R.id.timer)
            .setOnTimerChangeListener(object : OnTimerChangeListener {
                // The initial position is shown with isEnd left false.
                override fun onTimerInitialized(timeInMinutes: Float) {
                    updateTimeDisplay(timeInMinutes)
                }

                // Each drag step passes isEnd as true to TimeConverter.angleToTime.
                override fun onTimerChanged(timeInMinutes: Float) {
                    updateTimeDisplay(timeInMinutes, true)
                }

                // Release of the picker needs no action, since every change step has already
                // updated the display and alarm.timeInMinutes.
                override fun onTimerChangeEnd() {}
            })
    }
}
