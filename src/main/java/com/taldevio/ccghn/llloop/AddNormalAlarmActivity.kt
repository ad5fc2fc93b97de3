/*
 * Edits one alarm held in the companion's static alarm, which launch sets before starting the
 * screen. initData copies the alarm into the fields, giving a new alarm a new id, a label and the
 * last saved sound. The time dialog, day toggles, label and vibrate listeners change those fields,
 * and showTime writes the time and days back into alarm. The ringtone popup lists system sounds
 * and pages of online songs, and every pick or finished download goes through pickSound. saveAlarm
 * writes the rest into alarm, stores it, keeps it as the last config and notifies the callback.
 */
package com.taldevio.ccghn.llloop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.adapter.item.SelectableAdapter
import app.adapter.item.SongAdapter
import app.clock.core.alarm.store.AlarmUtils
import app.clock.core.data.store.AlarmStore
import app.network.data.ApiClient
import app.ring.download.DownloadTask
import app.ring.download.DownloadUtils
import app.ring.download.DownloadListener
import app.ui.dialog.TimePickerDialog
import com.base.util.ToastUtil
import com.gm.alarm.cutesound.R
import com.music.model.SongListResponse
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.taldevio.ccghn.llkdfg.BaseActivity
import com.taldevio.ccghn.llloop.nmnmkj.AlarmSettings
import com.widget.click.ClickBinder
import com.widget.dialog.LabelEditDialog
import core.util.common.StatusBarHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ringtone.player.callback.StringCallback
import ringtone.player.popup.LayoutPopup
import ringtone.player.store.RingtonePlayer

/**
 * The normal (weekly) alarm's editor.
 */
class AddNormalAlarmActivity : BaseActivity(), SongAdapter.OnActionListener, DownloadListener {

    companion object launcher {
        /**
         * The field is static, so it outlives the screen. launch must set it before the activity
         * starts, or initData reads an unset lateinit and throws.
         */
        lateinit var alarm: AlarmSettings
        private var callback: StringCallback? = null

        /**
         * The caller's AlarmSettings object is edited in place.
         */
        fun launch(activity: Activity, alarm: AlarmSettings, callback: StringCallback?) {
            this.alarm = alarm
            this.callback = callback
            activity.startActivity(Intent(activity, AddNormalAlarmActivity::class.java))
        }
    }

    /**
     * These are working copies of the alarm's fields; saveAlarm copies them into alarm at the end.
     */
    var id = 0
    var hour = 0
    var minute = 0
    // Weekday bits, Monday bit 0; -1 rings once today, -2 once tomorrow
    var days = 0
    var label = ""
    var soundTitle = ""
    var soundUri = ""
    var vibrator: Vibrator? = null
    var labelDialog: LabelEditDialog? = null
    private var timeDialog: TimePickerDialog? = null

    // The ringtone popup: mode 0 lists the system's ringtones, mode 1 the online songs, page by page
    var ringPopup: LayoutPopup? = null
    var mode = 0
    var selectedRingPosition = 0
    var ringRefreshLayoutHolder: SmartRefreshLayout? = null
    var emptyLayout: View? = null
    var errorText: TextView? = null
    var retryLayout: View? = null
    var selectableAdapter: SelectableAdapter? = null
    var songAdapter: SongAdapter? = null
    private var song: SongListResponse.Data? = null

    override fun getLayoutId(): Int = R.layout.activity_add_normal_alarm

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this, findViewById(R.id.add_normal_alarm_top))
        findViewById<View>(R.id.add_normal_alarm_back).setOnClickListener { finish() }
        findViewById<View>(R.id.add_normal_alarm_time).setOnClickListener {
            dismissAll()
            timeDialog = TimePickerDialog(this, hour * 60 + minute)
            timeDialog?.listener = object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(minutes: Int) {
                    // The minutes of the day are split back into hour and minute: 450 gives 7 and
                    // 30.
                    hour = minutes / 60
                    minute = minutes % 60
                    showTime()
                }
            }
            timeDialog?.show()
        }
        ClickBinder.bind(findViewById(R.id.add_normal_alarm_name), LabelClickListener(this))
        findViewById<View>(R.id.add_normal_alarm_shake_switch).setOnClickListener(ShakeSwitchClickListener(this))
        findViewById<View>(R.id.add_normal_alarm_sound).setOnClickListener { showRingPopup() }
        findViewById<View>(R.id.add_normal_alarm_add).setOnClickListener { saveAlarm() }
    }

    override fun initData() {
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator?
        hour = alarm.timeInMinutes / 60
        minute = alarm.timeInMinutes % 60
        days = alarm.days
        // id 0 marks a new alarm: it takes the next free id and the last saved alarm's sound
        val sound = if (alarm.id == 0) AlarmUtils.getLastAlarmConfig() ?: alarm else alarm
        // A new alarm takes one more than AlarmUtils.maxId(). If that call gives 5, the id is 6
        // and the label is 闹钟6.
        id = if (alarm.id == 0) AlarmUtils.maxId() + 1 else alarm.id
        label = if (alarm.id == 0) "闹钟$id" else alarm.label
        soundTitle = sound.soundTitle
        soundUri = sound.soundUri
        val holder = findViewById<LinearLayout>(R.id.edit_alarm_days_holder)
        val dayViews = ArrayList<TextView>()
        for (i in 0 until holder.childCount) {
            val day = holder.getChildAt(i) as TextView
            // Child i maps to bit i, Monday first, so days 5 (bits 0 and 2) selects the first and
            // third views. The days > 0 test stops -1 and -2, which have every bit set in two's
            // complement, from selecting every day.
            val selected = days > 0 && (days and (1 shl i)) != 0
            day.text = AlarmUtils.weekDays[i]
            day.background = AlarmUtils.dayBackground(this, selected)
            day.setTextColor(resources.getColor(if (selected) R.color.day_text_selected else R.color.day_text_unselected))
            // Each toggle gets its own bit and the shared dayViews list. The list fills as the
            // loop runs, so it holds every day by the time a click can come.
            day.setOnClickListener(DayToggleClickListener(1 shl i, day, this, dayViews))
            dayViews.add(day)
        }
        findViewById<TextView>(R.id.add_normal_alarm_name).text = label
        findViewById<TextView>(R.id.add_normal_alarm_shake_switch).text = if (alarm.isVibrate) "开" else "关"
        findViewById<TextView>(R.id.add_normal_alarm_sound).text = soundTitle
        showTime()
    }

    fun showTime() {
        // With no weekday chosen, the alarm rings once: today (-1) if the time is still ahead,
        // else tomorrow (-2). At 08:00 (480), a 07:30 alarm (450) gets -2. Since -1 and -2 stay at
        // or below 0, each new time picks again.
        if (days <= 0) days = if (hour * 60 + minute > AlarmUtils.currentMinuteOfDay()) -1 else -2
        // alarm is written here, not only on save, so nextRingText below sees the new time and
        // days.
        alarm.days = days
        alarm.timeInMinutes = hour * 60 + minute
        findViewById<TextView>(R.id.add_normal_alarm_time).text = String.format("%02d:%02d", hour, minute)
        findViewById<TextView>(R.id.add_normal_alarm_time_tip).text = "提示：距离响铃还有 " + AlarmUtils.nextRingText(alarm)
    }

    fun saveAlarm() {
        dismissAll()
        // showTime runs again so the one-shot day is checked against the clock at the moment of
        // saving.
        showTime()
        alarm.id = id
        alarm.isEnabled = true
        alarm.label = label
        alarm.soundTitle = soundTitle
        alarm.soundUri = soundUri
        alarm.type = 1
        AlarmUtils.saveLastAlarmConfig(alarm)
        AlarmStore.addAlarm(alarm)
        callback?.onStatus("add_alarm")
        finish()
    }

    fun dismissAll() {
        timeDialog?.dismiss()
        labelDialog?.dismiss()
        ringPopup?.dismiss()
    }

    fun showRingPopup() {
        dismissAll()
        // Each popup opens on the system list, as the first one does
        mode = 0
        ringPopup = LayoutPopup(this, ViewInitializer(this), R.layout.popup_ringtone)
        // Closing the popup stops any preview. The sound row then shows the title last picked, so
        // a pick made inside the popup appears only once the popup closes.
        ringPopup?.setOnDismissListener {
            RingtonePlayer.stop()
            findViewById<TextView>(R.id.add_normal_alarm_sound).text = soundTitle
        }
        ringPopup?.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }

    // The popup's lists are bound: the system ringtones are listed, a row picks its sound
    fun invokeShowDelayPopup() {
        RingtonePlayer.fetchRingtones(this) { selectableAdapter?.setList(it) }
        selectableAdapter?.updateSelectedUri(soundUri)
        // A system row both previews its sound and makes it the alarm's sound at once.
        selectableAdapter?.setOnItemClickListener { _, _, position ->
            selectableAdapter?.data?.get(position)?.let { pickSound(it.title, it.uri) }
        }
        // A song row only previews its url; keeping a song as the sound goes through onAction and
        // its download.
        songAdapter?.setOnItemClickListener { _, _, position -> RingtonePlayer.play(songAdapter?.data?.get(position)?.url) }
        songAdapter?.setActionListener(this)
    }

    fun pickSound(title: String, uri: String) {
        soundTitle = title
        soundUri = uri
        selectableAdapter?.updateSelectedUri(uri)
        RingtonePlayer.play(uri)
    }

    // Loads page selectedRingPosition of the online songs; page 0 replaces the list. A switch to
    // the online tab (mode is set to 1 after this call) lists them from the first page again.
    fun refreshContent() {
        if (mode == 0) selectedRingPosition = 0
        val page = selectedRingPosition
        // The page is read into a local before the launch, so a later change to
        // selectedRingPosition does not change which page this request loads.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val songs = ApiClient(1).create().getSongs(page).data
                // Page 0 replaces the list and later pages append, so pages 0, 1 and 2 build one
                // list of all three.
                if (page == 0) songAdapter?.setList(songs) else songAdapter?.addData(songs)
                emptyLayout?.visibility = if (songAdapter?.data.isNullOrEmpty()) View.VISIBLE else View.GONE
                ringRefreshLayoutHolder?.finishRefresh()
                // An empty page tells the refresh layout there is no more data, which ends
                // load-more.
                ringRefreshLayoutHolder?.finishLoadMore(0, true, songs.isEmpty())
            } catch (e: Exception) {
                // On failure, both refresh and load-more end as failed, and the list is swapped
                // for the retry view.
                ringRefreshLayoutHolder?.finishRefresh(false)
                ringRefreshLayoutHolder?.finishLoadMore(false)
                ringRefreshLayoutHolder?.visibility = View.GONE
                retryLayout?.visibility = View.VISIBLE
            }
        }
    }

    // A song's action: its file is downloaded, once, and becomes the alarm's sound
    override fun onAction(item: SongListResponse.Data) {
        // The song is kept because onFileExists gets no arguments and needs it to know which file
        // to pick.
        song = item
        DownloadUtils.loadTask(item.url, this)
    }

    override fun onFileExists() {
        song?.let { pickSound(it.title, DownloadUtils.getFilePath(it.url)) }
    }

    override fun onStart(task: DownloadTask) {
        ToastUtil.show("开始下载")
    }

    override fun onComplete(task: DownloadTask) {
        // The finished task's url is matched back to a row. A download whose song is no longer in
        // the list picks nothing.
        songAdapter?.data?.find { it.url == task.url }?.let { pickSound(it.title, DownloadUtils.getFilePath(it.url)) }
    }

    override fun onError(task: DownloadTask) {
        ToastUtil.show("下载失败，请重试")
    }

    override fun updateStatus(task: DownloadTask, completedSize: Int) {}

    override fun viewCache(task: DownloadTask) {}

    override fun clearViewCache(task: DownloadTask) {}

    override fun initRecyclerView(task: DownloadTask) {}

    /**
     * Leaving the screen stops any preview that is playing.
     */
    override fun onPause() {
        super.onPause()
        RingtonePlayer.stop()
    }
}
