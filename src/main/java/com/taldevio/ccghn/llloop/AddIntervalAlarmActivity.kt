/*
 * Lets the user create or edit an interval alarm that is passed in through the companion's shared
 * `alarm` object. `launch` stores the alarm and an optional callback, then starts the screen.
 * `initView` wires the time pickers, the four interval sliders and the rows, and `initData` fills
 * the fields either with defaults (when `alarm.id` is 0) or from the alarm. The pickers and
 * sliders write into `alarm` as they move, while label, sound, volume and begin date are also held
 * in activity fields and copied over in `saveAlarm`. The add button runs a storage permission
 * check, then an optional tip dialog, then `saveAlarm`, which stores the alarm, notifies the
 * callback and finishes.
 */
package com.taldevio.ccghn.llloop

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Vibrator
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import app.clock.core.data.store.AlarmStore
import app.clock.core.alarm.store.AlarmUtils
import ringtone.player.store.RingtonePlayer
import ringtone.player.callback.StringCallback
import app.ui.dialog.PermissionTipDialog
import com.app.ext.hasPermissions
import com.app.ext.showBanner
import com.app.ext.storagePermissions
import com.widget.click.ClickBinder
import core.util.common.LogUtil
import app.util.core.PrefsUtil
import core.util.common.StatusBarHelper
import com.base.util.ToastUtil
import com.taldevio.ccghn.dddfgg.AlarmHelpActivity
import com.taldevio.ccghn.llkdfg.BaseActivity
import com.taldevio.ccghn.llloop.nmnmkj.AlarmSettings
import com.gm.alarm.cutesound.R
import com.shawnlin.numberpicker.NumberPicker
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.widget.dialog.AlarmTipDialog
import app.ui.dialog.DatePickerDialog
import com.widget.dialog.LabelEditDialog
import java.util.Calendar
import app.util.prefs.ActivityDispatcher

/**
 * 间隔时间
 */
class AddIntervalAlarmActivity : BaseActivity(), PopupWindow.OnDismissListener {
    /**
     * Picked time of day, split from `alarm.timeInMinutes`. For example, 485 gives `hour` 8 and
     * `minute` 5.
     */
    private var minute = 0
    var id = 0
    private var hour = 0
    /**
     * Any value of zero or below is replaced with -1 or -2 by the checks in the listeners,
     * `initData` and `saveAlarm`. A positive value is never changed by those checks.
     */
    private var days = 0
    /**
     * New alarms default to "闹钟<id>". The name dialog can replace it, and it reaches `alarm.label`
     * only in `saveAlarm`.
     */
    var label = ""
    var soundTitle: String = ""
    private var soundUri: String = ""
    private var volume = 0
    var beginDateYear = 0
    var beginDateMonth = 0
    var beginDateDay = 0

    /**
     * Taken from the last saved config or from the alarm in `initData`, and written back unchanged
     * in `saveAlarm`. No control on this screen edits it.
     */
    private var delayTimeInMinutes = 0
    /**
     * Captured when the activity is created. It supplies today's date as the default begin date
     * for a new alarm.
     */
    private val calendar = Calendar.getInstance()
    var vibrator: Vibrator? = null

    /**
     * Holds the alarm and callback across `startActivity` instead of intent extras. Because
     * `alarm` is lateinit, opening this screen without `launch` throws
     * `UninitializedPropertyAccessException` on first read. A later `launch` replaces both values
     * for any open instance.
     */
    companion object launcher {

        lateinit var alarm: AlarmSettings
        private var update: StringCallback? = null

        /**
         * Must run before the activity starts, since `initView` and `initData` read `alarm`
         * straight away.
         */
        fun launch(activity: Activity, alarm: AlarmSettings, update: StringCallback?) {
            this.alarm = alarm
            this.update = update
            val intent = Intent(activity, AddIntervalAlarmActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Kept as fields so `dismissAllDialogs` and `dismissDialogs` can close whichever of them is
     * open.
     */
    var dialog: DatePickerDialog? = null
    private var messageDialog: AlarmTipDialog? = null
    var nameDialog: LabelEditDialog? = null
    private var permissionDialog: PermissionTipDialog? = null

    /**
     * 振动
     */
    private fun initVibrator() {
        // The cast is nullable, so a missing service falls into the "关" branch along with hardware
        // that has no vibrator.
        val systemService = getSystemService(VIBRATOR_SERVICE) as Vibrator?
        vibrator = systemService
        if (systemService != null && systemService.hasVibrator()) {
            alarm.isVibrate = true
            findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = "开"
        } else {
            alarm.isVibrate = false
            findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = "关"
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this, findViewById<LinearLayout>(R.id.add_interval_alarm_top))
        StatusBarHelper.setLightMode(this, true)
        // Picker values are seeded from the stored minute-of-day. `initData` later reuses these
        // two fields.
        minute = alarm.timeInMinutes % 60
        hour = alarm.timeInMinutes / 60
        val back = findViewById<ImageView>(R.id.add_interval_alarm_back)
        // Closes open dialogs before finishing, so none outlive the activity window.
        back.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    MobclickAgent.onEvent(this@AddIntervalAlarmActivity, "Back_Alarm")
                    dismissAllDialogs()
                    finish()
                }
            })
        val explainTip = findViewById<ImageView>(R.id.add_interval_alarm_explain_tip)
        ClickBinder.bind(explainTip, object : ClickBinder.Callback {
                override fun onClick() {
                    AlarmHelpActivity.start(this@AddIntervalAlarmActivity)
                }
        })
        // Both pickers are read whenever either one's scroll state changes, so the pair always
        // stays in sync with `alarm`.
        findViewById<NumberPicker>(R.id.add_interval_alarm_picker_hours)
                .setOnScrollListener(object : NumberPicker.OnScrollListener {
                    override fun onScrollStateChange(view: NumberPicker?, scrollState: Int) {
                        val hourPicker = findViewById<NumberPicker>(R.id.add_interval_alarm_picker_hours)
                        hour = hourPicker.value
                        val minutePicker = findViewById<NumberPicker>(R.id.add_interval_alarm_picker_minutes)
                        minute = minutePicker.value
                        // A positive days value is kept. Otherwise the picked minute-of-day is
                        // compared with AlarmUtils.currentMinuteOfDay(): later gives -1, not later gives -2.
                        if (days <= 0) {
                            days = if (hour * 60 + minute > AlarmUtils.currentMinuteOfDay()) {
                                -1
                            } else {
                                -2
                            }
                        }
                        // `alarm` is updated live so `scheduleNextIntervalAlarm` can show the
                        // countdown for the current picks. `saveAlarm` writes the same values
                        // again.
                        alarm.days = days
                        alarm.timeInMinutes = (hour * 60) + minute
                        val timeTip = findViewById<TextView>(R.id.add_interval_alarm_time_tip)
                        timeTip.text = "提示：距离响铃还有 ${AlarmUtils.scheduleNextIntervalAlarm(alarm)}"
                    }
                })
        // Same handling as the hour picker, so scrolling either one gives the same result.
        findViewById<NumberPicker>(R.id.add_interval_alarm_picker_minutes)
                .setOnScrollListener(object : NumberPicker.OnScrollListener {
                    override fun onScrollStateChange(view: NumberPicker?, scrollState: Int) {
                        val hourPicker = findViewById<NumberPicker>(R.id.add_interval_alarm_picker_hours)
                        hour = hourPicker.value
                        val minutePicker = findViewById<NumberPicker>(R.id.add_interval_alarm_picker_minutes)
                        minute = minutePicker.value
                        if (days <= 0) {
                            days = if (hour * 60 + minute > AlarmUtils.currentMinuteOfDay()) {
                                -1
                            } else {
                                -2
                            }
                        }
                        alarm.days = days
                        alarm.timeInMinutes = (hour * 60) + minute
                        val timeTip = findViewById<TextView>(R.id.add_interval_alarm_time_tip)
                        timeTip.text = "提示：距离响铃还有 ${AlarmUtils.scheduleNextIntervalAlarm(alarm)}"
                    }
                })
        // Both rows route their clicks through `ActivityDispatcher.dispatch` with an action
        // object. The actions open the date and name dialogs.
        ClickBinder.bind(findViewById<TextView>(R.id.add_interval_alarm_begin_date), BeginDateRowListener())
        ClickBinder.bind(findViewById<TextView>(R.id.add_interval_alarm_name), AlarmNameRowListener())
        findViewById<TextView>(R.id.add_interval_alarm_shake_switch).setOnClickListener(ShakeSwitchClickListener())

        // Begins the save chain: permission check, then `checkTipThenSave`, then `saveAlarm`. Only
        // the "addAlarm" source makes `checkStoragePermission` continue to saving.
        ClickBinder.bind(findViewById<TextView>(R.id.add_interval_alarm_add), object : ClickBinder.Callback {
                override fun onClick() {
                    MobclickAgent.onEvent(this@AddIntervalAlarmActivity, "Add_Alarm")
                    dismissAllDialogs()
                    checkStoragePermission("addAlarm")
                }
            })
        val minuteSeekbar = findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar)
        // A positive minute clears the day and month sliders, so minutes and hours can combine but
        // not with days or months. Clearing a sibling runs its own listener with p1 = 0. That
        // listener writes 0 into `alarm` without clearing anything further.
        minuteSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, p1: Int, p2: Boolean) {
                if (p1 > 0) {
                    findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress = 0
                    findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress = 0
                }
                alarm.delayTimeMinutes = minuteSeekbar.progress
                // Shows month, day, hour and minute in that order. For example, hour 2 and minute
                // 30 gives "0 月 0 天 2 时 30 分 ".
                findViewById<TextView>(R.id.add_interval_alarm_every).text = "${findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress} 月 ${findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress} 天 ${findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress} 时 ${minuteSeekbar.progress} 分 "
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }

        })
        val hourSeekbar = findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar)
        // Same rule as the minute slider: a positive hour zeroes day and month, and the hour is
        // stored in `alarm.delayTimeHour`.
        hourSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, p1: Int, p2: Boolean) {
                if (p1 > 0) {
                    findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress = 0
                    findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress = 0
                }
                alarm.delayTimeHour = hourSeekbar.progress
                findViewById<TextView>(R.id.add_interval_alarm_every).text = "${findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress} 月 ${findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress} 天 ${findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress} 时 ${minuteSeekbar.progress} 分 "
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }

        })
        val daySeekbar = findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar)
        // A positive day zeroes minute, hour and month, so a day interval is always used on its
        // own.
        daySeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, p1: Int, p2: Boolean) {
                if (p1 > 0) {
                    findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress = 0
                    findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress = 0
                    findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress = 0
                }
                alarm.delayTimeDay = daySeekbar.progress
                findViewById<TextView>(R.id.add_interval_alarm_every).text = "${findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress} 月 ${findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress} 天 ${findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress} 时 ${minuteSeekbar.progress} 分 "
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }

        })
        val monthSeekbar = findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar)
        // A positive month zeroes the other three sliders, which keeps months exclusive just like
        // days.
        monthSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, p1: Int, p2: Boolean) {
                if (p1 > 0) {
                    findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress = 0
                    findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress = 0
                    findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress = 0
                }
                alarm.delayTimeMonth = monthSeekbar.progress
                findViewById<TextView>(R.id.add_interval_alarm_every).text = "${findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress} 月 ${findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress} 天 ${findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress} 时 ${minuteSeekbar.progress} 分 "
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }

        })
        // Tapping the page background closes any open date, name or tip dialog.
        findViewById<LinearLayout>(R.id.ll_add_interval_alarm).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismissAllDialogs()
                }
            })
        showBanner(findViewById<FrameLayout>(R.id.fl_container))
    }

    /**
     * Resumes the save chain after the user returns from a system settings screen opened by this
     * activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            // Code 1001 comes from `requestStoragePermission`. On Android R and later, all-files
            // access is checked again. On older releases, the code goes straight to
            // `checkTipThenSave`.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                ToastUtil.show("无法使用文件权限")
            } else {
                checkTipThenSave()
            }
        } else if (requestCode == 799) {
            // Code 799 comes from `showSettingsDialog`. If the permissions are still missing,
            // nothing happens and the alarm stays unsaved.
            if (hasPermissions(*storagePermissions())) {
                checkTipThenSave()
            }
        }
    }
    /**
     * 检查存储权限
     */
    @SuppressLint("CheckResult")
    fun checkStoragePermission(from: String?) {
        // On Android R and later, the check is all-files access through
        // `requestStoragePermission`. On older releases, runtime storage permissions are asked for
        // after a tip dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestStoragePermission {
                if (from == "addAlarm") {
                    checkTipThenSave()
                }
            }
        } else {
            // 已经拥有了该权限 直接执行逻辑
            if (hasPermissions(*storagePermissions())) {
                if (from == "addAlarm") {
                    checkTipThenSave()
                }
            } else {
                // The tip dialog is shown first. The system permission request starts only when
                // the user confirms.
                val confirmDialog = PermissionTipDialog(this, 4)
                confirmDialog.setOnConfirmListener(object : PermissionTipDialog.OnConfirmListener {
                    override fun onConfirm() {
                        // Each emitted result is handled separately. Any permission that is
                        // granted continues to `checkTipThenSave`.
                        RxPermissions(this@AddIntervalAlarmActivity)
                            .requestEach(*storagePermissions())
                            .subscribe { result ->
                                if (result.granted) {
                                    if (from == "addAlarm") {
                                        checkTipThenSave()
                                    }
                                } else if (result.shouldShowRequestPermissionRationale) {
                                    // Both denial cases, with or without a rationale, lead to the
                                    // app settings screen.
                                    showSettingsDialog()
                                } else {
                                    showSettingsDialog()
                                }
                            }
                    }
                })
                confirmDialog.show()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // Seeds the pickers from the stored minute-of-day. For example, 725 shows 12 and 5.
        val hourPicker = findViewById<NumberPicker>(R.id.add_interval_alarm_picker_hours)
        hourPicker.value = alarm.timeInMinutes / 60
        val minutePicker = findViewById<NumberPicker>(R.id.add_interval_alarm_picker_minutes)
        minutePicker.value = alarm.timeInMinutes % 60
        // Uses `hour` and `minute` as derived from `alarm` in `initView`, so `alarm.days` gets -1
        // or -2 before any branch below.
        if (days <= 0) {
            days = if (hour * 60 + minute > AlarmUtils.currentMinuteOfDay()) {
                -1
            } else {
                -2
            }
        }
        alarm.days = days
        alarm.timeInMinutes = (hour * 60) + minute
        // An id of 0 marks a new alarm. It gets a fresh id, a default label, today's begin date
        // and the last saved sound settings.
        if (alarm.id == 0) {
            // The first alarm gets 1. Otherwise the id is one above `AlarmUtils.maxId()`, for
            // example 8 when the highest is 7.
            id = if (AlarmStore.loadAlarms().size == 0) {
                1
            } else {
                AlarmUtils.maxId() + 1
            }
            label = "闹钟$id"
            // Only the activity field is reset here. `alarm.days` keeps the -1 or -2 set above,
            // and `saveAlarm` recomputes the field from 0.
            days = 0
            // Reuses the sound, volume and delay from the last saved alarm, so new alarms inherit
            // them. The values come from the passed alarm only when nothing was saved before.
            val row = AlarmUtils.getLastAlarmConfig()
            if (row != null) {
                soundTitle = row.soundTitle
                soundUri = row.soundUri
                volume = row.volume
                delayTimeInMinutes = row.delayTimeInMinutes
            } else {
                soundTitle = alarm.soundTitle
                soundUri = alarm.soundUri
                volume = alarm.volume
                delayTimeInMinutes = alarm.delayTimeInMinutes
            }

            beginDateDay = calendar.get(Calendar.DAY_OF_MONTH)
            // `Calendar.MONTH` counts from 0, so 1 is added to store January as 1.
            beginDateMonth = calendar.get(Calendar.MONTH) + 1
            beginDateYear = calendar.get(Calendar.YEAR)
            alarm.beginDateYear = beginDateYear
            alarm.beginDateMonth = beginDateMonth
            alarm.beginDateDay = beginDateDay

        } else {
            // Editing an existing alarm copies its fields into the activity so that `saveAlarm`
            // writes them back.
            id = alarm.id
            days = alarm.days
            label = alarm.label
            soundTitle = alarm.soundTitle
            soundUri = alarm.soundUri
            volume = alarm.volume
            delayTimeInMinutes = alarm.delayTimeInMinutes
            beginDateYear = alarm.beginDateYear
            beginDateMonth = alarm.beginDateMonth
            beginDateDay = alarm.beginDateDay
            // Each assignment runs that slider's listener. A positive minute or hour therefore
            // zeroes the day and month sliders, and with them `alarm.delayTimeDay` and
            // `alarm.delayTimeMonth`, before the lines below read those fields.
            findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress=alarm.delayTimeMinutes
            findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress=alarm.delayTimeHour
            findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress=alarm.delayTimeDay
            findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress=alarm.delayTimeMonth
            // Shows the stored vibrate state. `initVibrator` runs afterwards and sets the switch
            // again from the hardware check.
            findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text =
                if (alarm.isVibrate) {
                    "开"
                } else {
                    "关"
                }
        }
        // The countdown is computed before `initVibrator` runs, from the time, days and begin date
        // already in `alarm`.
        val hint = findViewById<TextView>(R.id.add_interval_alarm_time_tip)
        hint.text = "提示：距离响铃还有 ${AlarmUtils.scheduleNextIntervalAlarm(alarm)}"
        // Overwrites `alarm.isVibrate` and the switch text from the hardware check, replacing the
        // value shown for an existing alarm.
        initVibrator()
        val begin_date = findViewById<TextView>(R.id.add_interval_alarm_begin_date)
        begin_date.text = "$beginDateYear-$beginDateMonth-$beginDateDay"
        val label = findViewById<TextView>(R.id.add_interval_alarm_name)
        label.text = this.label
    }

    /**
     * When all-files access is missing, `onGranted` is not called after the settings screen. The
     * flow continues instead in `onActivityResult` under `rc`.
     */
    fun requestStoragePermission(rc: Int = 1001, onGranted: (() -> Unit)? = null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            val dialog = PermissionTipDialog(this, 4)
            dialog.setOnConfirmListener(object : PermissionTipDialog.OnConfirmListener {
                    override fun onConfirm() {
                        val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                        startActivityForResult(intent, rc)
                    }
                })
            dialog.show()
        } else {
            // Below Android R, or when access is already held, the continuation runs immediately.
            onGranted?.invoke()
        }
    }

    /**
     * The dialog is created once and reused. The confirm listener is set again on every call.
     */
    fun showSettingsDialog() {
        if (permissionDialog == null) {
            permissionDialog = PermissionTipDialog(this, 2)
        }
        permissionDialog!!.setOnConfirmListener(object : PermissionTipDialog.OnConfirmListener {
                override fun onConfirm() {
                    permissionDialog!!.dismiss()
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", packageName, null)
                    // Returning from app settings arrives in `onActivityResult` with code 799,
                    // which checks the permissions again.
                    startActivityForResult(intent, 799)
                }
            })
        permissionDialog!!.show()
    }

    /**
     * Stops ringtone preview and any ongoing vibration tied to this screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        RingtonePlayer.stop()
        vibrator?.cancel()
    }

    /**
     * Copies the activity's fields into `alarm`, stores it, reports "add_alarm" to the callback
     * given to `launch`, and closes the screen.
     */
    fun saveAlarm() {
        // A new alarm arrives with `days` 0 from `initData`. For example, picking 07:00 when
        // `currentMinuteOfDay()` is 600 gives 420 > 600 false, so -2.
        if (days <= 0) {
            days = if (hour * 60 + minute > AlarmUtils.currentMinuteOfDay()) {
                -1
            } else {
                -2
            }
        }
        // Only a new alarm registers its id with `AlarmUtils`. An edited alarm keeps its existing
        // id.
        if (alarm.id == 0) {
            AlarmUtils.setAlarmId(id)
        }
        alarm.id = id
        alarm.timeInMinutes = (hour * 60) + minute
        alarm.days = days
        alarm.isEnabled = true
        alarm.label = label
        alarm.soundTitle = soundTitle
        alarm.soundUri = soundUri
        alarm.volume = volume
        alarm.delayTimeInMinutes = delayTimeInMinutes
        // Marks the stored alarm as type 2. This screen always sets this type.
        alarm.type = 2

        alarm.beginDateYear = beginDateYear
        alarm.beginDateMonth = beginDateMonth
        alarm.beginDateDay = beginDateDay

        // The begin time of day reuses the picked time, alongside the begin date fields above.
        alarm.beginDateHour = this.hour
        alarm.beginDateMinute = this.minute

        LogUtil.d("alarm $alarm")
        // Stores this alarm's settings so the next new alarm can copy its sound, volume and delay
        // in `initData`.
        AlarmUtils.saveLastAlarmConfig(alarm)
        AlarmStore.addAlarm(alarm)
        // The callback is optional, so saving still finishes when none was passed.
        update?.onStatus("add_alarm")
        finish()
    }

    /**
     * The tip dialog appears while the "ddnz_alarm_tip_switch" preference is null or empty. Once
     * it holds any text, saving happens directly.
     */
    fun checkTipThenSave() {
        if (TextUtils.isEmpty(PrefsUtil.getString("ddnz_alarm_tip_switch"))) {
            messageDialog = AlarmTipDialog(this, label)
            messageDialog?.setListener(object : AlarmTipDialog.Listener {
                    override fun onClick() {
                        saveAlarm()
                    }

                    // Cancelling opens the help screen without saving. The user stays able to
                    // press add again.
                    override fun onCancel() {
                        AlarmHelpActivity.start(this@AddIntervalAlarmActivity)
                    }
                })
            messageDialog?.show()
        } else {
            saveAlarm()
        }
    }

    /**
     * Runs as this activity's `PopupWindow` dismiss listener. It stops preview playback and closes
     * the other dialogs.
     */
    override fun onDismiss() {
        LogUtil.d("mMessageMenuPopupWindow Dismiss")
        RingtonePlayer.stop()
        dismissAllDialogs()
    }

    override fun onPause() {
        super.onPause()
        // RingtonePlayer is shared, so preview playback is stopped whenever this screen
        // leaves the foreground.
        RingtonePlayer.stop()
    }

    /**
     * Closes the date, name and tip dialogs. `permissionDialog` is left as it is.
     */
    fun dismissAllDialogs() {
        dialog?.dismiss()
        nameDialog?.dismiss()
        messageDialog?.dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_interval_alarm
    }

    /**
     * The next state is decided from the displayed text rather than `alarm.isVibrate`. Without a
     * vibrator, it is forced off.
     */
    private fun toggleShake() {
        if (vibrator != null && vibrator!!.hasVibrator()) {
            if (findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text == "开") {
                alarm.isVibrate = false
                findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = "关"
            } else {
                alarm.isVibrate = true
                findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = "开"
            }
        } else {
            alarm.isVibrate = false
            findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = "关"
        }
    }

    /**
     * The click is passed to `ActivityDispatcher.dispatch` as an action that calls `toggleShake`.
     */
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

    /**
     * Closes the date and name dialogs first, so only one editor is open. The new dialog starts
     * with the current label.
     */
    private fun showNameDialog() {
        MobclickAgent.onEvent(this, "Select_Alarm_Label")
        dismissDialogs()
        nameDialog = LabelEditDialog(this, label)
        nameDialog?.setOnTextConfirmListener(AlarmNameSetListener())
        nameDialog?.show()
    }

    private inner class AlarmNameSetListener : LabelEditDialog.OnTextConfirmListener {
        override fun onLabelSelected(nameText: String?) {
            // Null or empty input keeps the previous label. The row is redrawn either way.
            if (!TextUtils.isEmpty(nameText)) {
                label = nameText!!
            }
            findViewById<TextView>(R.id.add_interval_alarm_name).text = label
        }
    }

    /**
     * Unlike `dismissAllDialogs`, this leaves the tip dialog open.
     */
    private fun dismissDialogs() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        if (nameDialog != null) {
            nameDialog!!.dismiss()
        }
    }

    /**
     * Routes the name row click through `ActivityDispatcher.dispatch` with an action that opens
     * the name dialog.
     */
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

    /**
     * Routes the begin date row click through `ActivityDispatcher.dispatch` with an action that
     * opens the date picker.
     */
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
                // Seeded with the current begin date, which uses a month counted from 1 as set in
                // `initData`.
                dialog = DatePickerDialog(this@AddIntervalAlarmActivity, beginDateYear, beginDateMonth, beginDateDay)
                dialog?.setOnDateSetListener(AlarmBeginDateListener())
                dialog?.show()
            }

            private inner class AlarmBeginDateListener : DatePickerDialog.OnDateSetListener {
                /**
                 * Stores the picked date in both the activity fields and `alarm`, so the countdown
                 * below and a later `saveAlarm` use the same date.
                 */
                override fun onDateSet(year: Int, month: Int, day: Int) {
                    this@AddIntervalAlarmActivity.beginDateYear = year
                    this@AddIntervalAlarmActivity.beginDateMonth = month
                    this@AddIntervalAlarmActivity.beginDateDay = day
                    alarm.beginDateYear = this@AddIntervalAlarmActivity.beginDateYear
                    alarm.beginDateMonth = this@AddIntervalAlarmActivity.beginDateMonth
                    alarm.beginDateDay = this@AddIntervalAlarmActivity.beginDateDay
                    findViewById<TextView>(R.id.add_interval_alarm_begin_date).text = this@AddIntervalAlarmActivity.beginDateYear.toString() + "-" + this@AddIntervalAlarmActivity.beginDateMonth.toString() + "-" + this@AddIntervalAlarmActivity.beginDateDay.toString()
                    findViewById<TextView>(R.id.add_interval_alarm_time_tip).text = "提示：距离响铃还有 " + AlarmUtils.scheduleNextIntervalAlarm(alarm)
                }
            }
        }
    }
}
