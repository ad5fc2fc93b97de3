/*
 * Shows a ringing screen over the lock screen, either for a stored alarm named by the intent's
 * "alarm_id" extra or, when that extra is 0 or missing, for a timer ring. initView wakes the
 * device, loads the alarm, picks one of two visual styles and swipe areas, then starts looping
 * sound, optional vibration and headset audio routing. The ring ends by a swipe (disableAlarm), a
 * tap on the delay text (snooze or dismissAlarm) or a 3-minute auto-close, and each of these paths
 * calls stopAlarm. The fields alarm, hasAlarm, mediaPlayer, vibrator and scrollDirection are
 * shared by the listeners and the cleanup. onDestroy undoes the handler callback, receiver, sound,
 * vibration, wake lock and audio routing.
 */
package com.taldevio.ccghn.llloop

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.os.Vibrator
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.taldevio.ccghn.llkdfg.BaseActivity
import com.taldevio.ccghn.llloop.nmnmkj.AlarmSettings
import com.gm.alarm.cutesound.R

import app.clock.core.data.store.AlarmStore
import app.clock.core.alarm.store.AlarmUtils
import app.clock.core.data.store.TimeConverter

class AlarmRingActivity : BaseActivity() {
    /**
     * Minimum travel of a fling along its axis before disableAlarm runs; a rightward fling from
     * x=50 to x=300 covers 250 and counts, one ending at x=200 covers 150 and does not.
     */
    private val swipeThreshold = 200f

    // 添加对耳机插拔状态的广播接收器
    private var headsetReceiver: HeadsetPlugReceiver? = null
    /**
     * True only for a nonzero alarm_id; false selects the timer layout, the tap-to-close path,
     * dismissAlarm on auto-close and the other notification id in stopAlarm.
     */
    var hasAlarm = false
    /**
     * Held for the whole ring and released in onDestroy only if still held.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    override fun getLayoutId(): Int {
       return R.layout.activity_alarm_ring
    }
    @SuppressLint("InvalidWakeLockTag")
    override fun initView(savedInstanceState: Bundle?) {
        // Lets the window appear above the keyguard, turn the screen on and keep it on while
        // ringing.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        // A full wake lock that also wakes the device and leaves the screen on briefly after
        // release.
        if (wakeLock == null) {
            val powerManager: PowerManager = getSystemService(POWER_SERVICE) as PowerManager

            @Suppress("DEPRECATION") val flags: Int =
                PowerManager.FULL_WAKE_LOCK or
                        PowerManager.ACQUIRE_CAUSES_WAKEUP or
                        PowerManager.ON_AFTER_RELEASE
            wakeLock = powerManager.newWakeLock(flags, "DingDong_Alarm")

        }
        // Wake locks are reference counted, so releasing first keeps the count at one after
        // acquire; releasing a lock that is not held throws, which the empty catch absorbs.
        try {
            wakeLock?.release()
        } catch (e: Exception) {

        }
        // Acquired with no timeout, so it stays held until onDestroy.
        wakeLock?.acquire()

        // 0 is the default for a missing extra, which is what selects the timer mode.
        val alarmId = intent.getIntExtra("alarm_id", 0)
        hasAlarm = alarmId != 0
        if(alarmId!=0){
            val loadAlarm = AlarmStore.findAlarm(alarmId)
            if(loadAlarm!=null){
                alarm = loadAlarm
            }else{
                // If the stored alarm cannot be loaded, the screen closes here, so no sound,
                // touch listeners, auto-close or headset receiver are set up.
                finish()
                return
            }
        }
        if (hasAlarm) {
            findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_timer).visibility = View.GONE
            // Style 0 shows ll_scroll_one (swipe right); any other value shows ll_scroll_two
            // (swipe up), matching the scrollDirection each area sets.
            if (AlarmUtils.alarmStyle == 0) {
                findViewById<LinearLayout>(R.id.ll_scroll_one).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_scroll_two).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_scroll_one).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_scroll_two).visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_name).text = alarm!!.label.toString()
            // Shows the current clock time, not the alarm's scheduled time.
            findViewById<TextView>(R.id.tv_time).text = TimeConverter.formatHourMinute(TimeConverter.currentTimeSeconds())

            // Only type 1 snoozes on tap, so only it shows the delay minutes; every other type
            // gets the close prompt.
            if (alarm?.type == 1) {
                findViewById<TextView>(R.id.tv_delay_time).text = "${alarm!!.delayTimeInMinutes}分钟后再响"
            } else if (alarm?.type == 2) {
                findViewById<TextView>(R.id.tv_delay_time).text = "点击关闭提示"
            } else {
                findViewById<TextView>(R.id.tv_delay_time).text = "点击关闭提示"
            }
        } else {
            findViewById<TextView>(R.id.tv_name).visibility = View.GONE
            findViewById<TextView>(R.id.tv_time).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_timer).visibility = View.VISIBLE
            // Neither swipe area is shown for a timer, so the tap on tv_delay_time or the
            // auto-close ends it.
            findViewById<LinearLayout>(R.id.ll_scroll_one).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.ll_scroll_two).visibility = View.GONE
            findViewById<TextView>(R.id.tv_delay_time).text = "点击关闭提示"
        }
        // The background image and the delay button follow the same style value as the swipe
        // areas.
        if (AlarmUtils.alarmStyle == 0) {
            findViewById<ImageView>(R.id.iv_alarm_bg).setImageResource(R.mipmap.bg_alarm_ring_style0)
            findViewById<TextView>(R.id.tv_delay_time).setBackgroundResource(R.drawable.bg_delay_time_style0)
        } else {
            findViewById<ImageView>(R.id.iv_alarm_bg).setImageResource(R.mipmap.bg_alarm_ring_style1)
            findViewById<TextView>(R.id.tv_delay_time).setBackgroundResource(R.drawable.bg_delay_time_style1)
        }
        // 3分钟后自动关闭闹钟
        handler.postDelayed({
            // A timer's ring has no alarm to switch off, so it only closes, as a tap does.
            if (hasAlarm) disableAlarm() else dismissAlarm()
        }, 3 * 60 * 1000L)
        // Routing runs once for a headset already plugged at start; the receiver registered after
        // it handles later plug events.
        setupTouchListeners()
        playAlarmSound()
        routeAudioForHeadset()
        registerHeadsetReceiver()
    }
    private fun registerHeadsetReceiver() {
        // Created here and unregistered in onDestroy; if initView returned early it stays null and
        // onDestroy skips it.
        headsetReceiver = HeadsetPlugReceiver()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_HEADSET_PLUG)
        registerReceiver(headsetReceiver, filter)
    }
    inner class HeadsetPlugReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The "state" extra is 0 for unplugged and 1 for plugged; only plugging re-runs the
            // routing, an unplug leaves the current routing in place.
            if (intent!!.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    // 耳机拔出
                } else if (intent.getIntExtra("state", 0) == 1) {
                    // 耳机插入
                    routeAudioForHeadset()
                }
            }
        }
    }
    // Set once the ring is routed to the speaker, so onDestroy puts the audio back.
    private var audioRouted = false
    @SuppressLint("WrongConstant")
    private fun routeAudioForHeadset() {
        // Does nothing without a wired headset; with one, earphone setting 1 forces the speaker in
        // communication mode, any other value turns the speaker off so the ring stays in the
        // headset.
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (audioManager.isWiredHeadsetOn) {
            if(AlarmUtils.getAlarmEarphone()==1) {
                audioManager.isMicrophoneMute = false
                audioManager.isSpeakerphoneOn = true
                volumeControlStream = AudioManager.STREAM_MUSIC
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                audioRouted = true
            }else{
                audioManager.isSpeakerphoneOn = false
            }
        }
    }
    /**
     * Only reached from a tap on a type 1 alarm.
     */
    fun snooze(){
        stopAlarm()
        // Passes false where the other dismiss paths pass the default true. It runs before the
        // snooze is set, since a repeat it schedules uses the same PendingIntent and would replace
        // the snooze.
        dismissAlarm(false)
        // The minutes are multiplied by 60, so a 5-minute delay passes 300.
        AlarmUtils.scheduleAlarm(alarm!!,alarm!!.delayTimeInMinutes*60)
        Toast.makeText(this, alarm!!.delayTimeInMinutes.toString()+"分钟后再次响铃", Toast.LENGTH_LONG).show()
    }
    private fun playAlarmSound() {
        if (alarm != null) {
            if (alarm!!.isVibrate) {
                startVibration()
            }
        }
        // Volume 0–100 maps to 0.0–1.0, so 80 gives 0.8; a timer ring plays at full 1.0.
        val addFloat = if (alarm != null) alarm!!.volume.toFloat() / 100 else 1.0f
        val defaultSoundUri = if (alarm != null) alarm!!.soundUri else RingtoneManager.getDefaultUri(
            RingtoneManager.TYPE_ALARM
        ).toString()

        // If the source fails to load or prepare, the default alarm sound is tried in its place;
        // if that fails too, mediaPlayer stays null and only vibration, if enabled, remains.
        for (soundUri in listOf(defaultSoundUri, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString())) {
            // Each attempt gets a fresh player, and a failed one is released before the next try.
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.apply {
                    setDataSource(
                        this@AlarmRingActivity, Uri.parse(
                            soundUri
                        )
                    )
                    setVolume(addFloat, addFloat)
                    // Looping keeps the sound going until stopAlarm stops it.
                    setLooping(true)
                    prepare()
                    start()
                }
                // Stored only after start succeeds, so stopAlarm only ever sees a started player.
                this.mediaPlayer = mediaPlayer
                return
            } catch (e: Exception) {
                mediaPlayer.release()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending auto-close so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        headsetReceiver?.let { unregisterReceiver(it) }
        // stopAlarm may already have run from a dismiss path; its null checks make a second call
        // harmless.
        stopAlarm()
        vibrator?.cancel()
        if (wakeLock?.isHeld == true) wakeLock?.release()
        // Restores normal mode only when routeAudioForHeadset changed it.
        if (audioRouted) (getSystemService(Context.AUDIO_SERVICE) as AudioManager).apply {
            mode = AudioManager.MODE_NORMAL
            isSpeakerphoneOn = false
        }
    }



    /**
     * Each area records which axis counts before handing events to the shared detector, and
     * returns true so the detector receives the full gesture from the down event on.
     */
    private fun setupTouchListeners() {
        findViewById<LinearLayout>(R.id.ll_scroll_one)
            .setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    scrollDirection = 1
                    gestureDetector.onTouchEvent(event)
                    return true
                }
            })
        findViewById<LinearLayout>(R.id.ll_scroll_two)
            .setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    scrollDirection = 2
                    gestureDetector.onTouchEvent(event)
                    return true
                }
            })
        // Type 1 alarms snooze; other types and timer rings dismiss.
        findViewById<TextView>(R.id.tv_delay_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (hasAlarm) {
                    if (alarm?.type == 1) {
                        snooze()
                    } else if (alarm?.type == 2) {
                        dismissAlarm()
                    } else {
                        dismissAlarm()
                    }
                } else {
                    dismissAlarm()
                }
            }
        })
    }

    /**
     * Created during construction on the activity's thread, whose looper runs the auto-close
     * callback.
     */
    private val handler = Handler()
    var alarm: AlarmSettings? = null

    /**
     * flag is handed to AlarmUtils; the activity then closes with no transition animation.
     */
    private fun dismissAlarm(flag:Boolean =true) {
        // Type 1 alarms are rescheduled only when days is positive; type 2 goes through
        // updateCommemorationAlarm.
        if (alarm != null) {
            if (alarm!!.type == 1) {
                if (alarm!!.days > 0) {
                    AlarmUtils.scheduleNextNormalAlarm(alarm!!,flag)
                }
            } else if (alarm!!.type == 2) {
                AlarmUtils.updateCommemorationAlarm(alarm!!,flag)
            }else {
                AlarmUtils.updateCommemorationAlarm(alarm!!,flag)
            }
        }
        stopAlarm()
        finish()
        overridePendingTransition(0, 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    private val gestureDetector = GestureDetector(object : GestureDetector.OnGestureListener {
        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        override fun onShowPress(e: MotionEvent) {

        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return false
        }

        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float,
        ): Boolean {
            return false
        }

        override fun onLongPress(e: MotionEvent) {

        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onFling(
            e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float,
        ): Boolean {
            // Rightward fling: x must grow by more than swipeThreshold.
            if(scrollDirection==1) {
                // 检测向右滑动
                val distanceX = e2.x - e1.x
                if (distanceX > swipeThreshold) {
                    disableAlarm()
                }
            }
            // Upward fling: y must shrink, e.g. from 900 to 600 gives 300, which passes.
            if(scrollDirection==2){
                // 检测向上滑动
                val distanceY = e1.y - e2.y
                if (distanceY > swipeThreshold) {
                    disableAlarm()
                }
            }
            return false
        }
    })

    private var vibrator: Vibrator? = null

    private var scrollDirection = 0

    /**
     * A type 1 alarm is disabled only when days is -1; other types stay enabled if any delay field
     * is positive, so a type 2 alarm with delayTimeDay 1 remains on. The alarm is saved before
     * dismissAlarm reschedules it.
     */
    private fun disableAlarm() {
        if (alarm!!.type == 1) {
            if (alarm?.days == -1) {
                alarm?.isEnabled = false
            }
        } else if (alarm!!.delayTimeMonth > 0 || alarm!!.delayTimeDay > 0 || alarm!!.delayTimeHour > 0 || alarm!!.delayTimeMinutes > 0) {
        } else {
            alarm?.isEnabled = false
        }
        AlarmStore.updateAlarm(alarm!!)
        dismissAlarm()
    }

    private fun startVibration() {
        // Kept in a field so stopAlarm and onDestroy can cancel it.
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // 定义振动模式 {停止时间, 振动时间, 停止时间, 振动时间, ...}
        val pattern = longArrayOf(1000, 1000)

        // 从下标0处开始循环振动
        vibrator!!.vibrate(pattern, 0)
    }

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Safe to call repeatedly: the player is nulled after release, and the cancelled notification
     * id depends on hasAlarm.
     */
    private fun stopAlarm() {
        // 停止音乐
        mediaPlayer?.let {
            it.stop()
            it.release()
        }
        mediaPlayer = null
        if(hasAlarm) {
            AlarmUtils.cancelNotification(9998)
        }else{
            AlarmUtils.cancelNotification(9999)
        }
        vibrator?.cancel()
    }
}
