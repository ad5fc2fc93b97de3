/*
 * Sets up process-wide state at startup and runs the countdown timer at the application level, so
 * it keeps ticking whichever screen is shown. onCreate stores the application context and gives
 * non-main processes their own WebView data directory. It then returns early outside the main
 * process, so only the main process starts dependency injection, the SDKs, the process lifecycle
 * observer and the EventBus subscription. Start arms a one-second Handler loop, and Finished,
 * Paused and Idle persist their state through AlarmUtils and cancel that loop. Each tick stores
 * and posts the new state, reaching zero opens AlarmRingActivity, and a running timer is handed to
 * BackgroundTimer when the app goes to the background.
 */
package com.alsaren.xxsdf

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import com.taldevio.ccghn.llloop.AlarmRingActivity
import com.taldevio.ccghn.timer.event.TimerState
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import app.clock.core.alarm.store.AlarmUtils
import core.di.module.appModule
import core.privacy.agreement.PrivacyAgreement
import core.startup.sdk.SdkInitializer
import core.timer.background.BackgroundTimer
import core.timer.background.TimerRefreshEvent
import core.util.common.ActivityTracker
import core.util.common.ChannelUtil
import core.util.common.LogUtil
import core.util.common.ReportParams
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.logger.Level

class TimerApplication : Application(), LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Compared with the current process name in onCreate; only a process with exactly this name
     * runs the main-process setup.
     */
    private val appPackage = "com.gm.alarm.cutesound"
    /**
     * Seconds left in the active countdown, set by the Start handler and decremented once per tick
     * on the main thread; once it drops below zero the loop has ended.
     */
    private var remainingSeconds = 0

    companion object contextHolder {
        /**
         * Set in onCreate; reading it before then throws IllegalStateException from the notNull
         * delegate.
         */
        var CONTEXT: Context by Delegates.notNull()
        val context: Context get() = CONTEXT
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed before onCreate so that classes from secondary dex files can load during
        // startup on older runtimes.
        MultiDex.install(base)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        // This callback only runs after initUmeng has registered it, so the tracker stays empty
        // until then.
        ActivityTracker.getInstance().setCurrentActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = applicationContext
        MMKV.initialize(this)
        // 非主进程使用单独的 WebView 数据目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From P on, WebView rejects one data directory shared by several processes, so each
            // secondary process gets its own name as a suffix.
            val processName = readProcessName(this)
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName!!)
            }
        }
        // 以下只在主进程中初始化
        if (!TextUtils.equals(appPackage, readProcessName(this))) {
            return
        }
        startKoin {
            // Koin 2 times module loading at INFO with a kotlin.time API that Kotlin 1.9 changed.
            androidLogger(Level.ERROR)
            androidContext(this@TimerApplication)
            modules(appModule)
        }
        SdkInitializer.init(this)
        // ON_START and ON_STOP from this owner fire for the app as a whole and drive
        // onAppForegrounded and onAppBackgrounded.
        ProcessLifecycleOwner.get()
            .lifecycle
            .addObserver(this)
        // Without this registration, none of the TimerState subscribers below would receive
        // events.
        EventBus.getDefault()
            .register(this)
        initAnalytics()
        if (PrivacyAgreement.isAgreed()) {
            initUmeng()
        }
    }

    fun initUmeng() {
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", ChannelUtil.getChannel(this))
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", ChannelUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
        // Registering here ties every activity callback in this class to initUmeng having run.
        registerActivityLifecycleCallbacks(this)
    }

    fun initAnalytics() {
        // Stores the channel under cpt_chl, whether or not the privacy agreement has been
        // accepted.
        ReportParams.put("cpt_chl", ChannelUtil.getChannel(this))
    }

    override fun onTerminate() {
        EventBus.getDefault().unregister(this)
        timerHandler.removeCallbacksAndMessages(null)
        stopKoin()
        super.onTerminate()
    }

    fun readProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return getProcessName()
        try {
            // cmdline holds NUL-separated arguments; trimming every character up to space strips
            // the trailing NULs and leaves the process name.
            val processName = BufferedReader(FileReader(File("/proc/self/cmdline"))).use { it.readLine() }
            return processName.trim { it <= ' ' }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Callers get null when the file cannot be read.
        return null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Start) {
        LogUtil.d("application timer Start")
        remainingSeconds = event.duration
        // The first tick fires one second later; a duration of 0 drops to -1 on that tick and ends
        // without posting anything.
        timerHandler.sendEmptyMessageDelayed(100, 1000)
    }

    private val timerHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                100 -> {
                    // Removing other pending ticks keeps a single chain alive, so a second Start
                    // while running does not double the tick rate.
                    removeMessages(100)
                    remainingSeconds--
                    if (remainingSeconds < 0) return

                    // Trace for duration 3: ticks post Running(2), Running(1), then Finish(0) and
                    // open the ring screen; the next tick reaches -1 and returns without
                    // rescheduling.
                    when {
                        remainingSeconds > 0 -> {
                            val timerState = TimerState.Running(remainingSeconds)
                            EventBus.getDefault().post(timerState)
                            AlarmUtils.setTimerState(timerState)
                        }
                        remainingSeconds == 0 -> {
                            AlarmUtils
                                .setTimerEnd(true)
                            val finish = TimerState.Finish(remainingSeconds)
                            AlarmUtils
                                .setTimerState(finish)
                            EventBus.getDefault().post(finish)
                            // Finish is stored before this refresh is posted, so listeners reading
                            // AlarmUtils already see it.
                            EventBus.getDefault().post(TimerRefreshEvent)
                            // 跳转到界面
                            val intent = Intent(this@TimerApplication, AlarmRingActivity::class.java)
                            // NEW_TASK is needed because the start comes from the application
                            // context, not from an activity.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        }
                    }
                    // This also runs after the zero case, giving the one extra tick that ends the
                    // loop at -1.
                    sendEmptyMessageDelayed(100, 1000)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Finished) {
        LogUtil.d("application timer Finished")
        AlarmUtils
            .setTimerState(event)
        // A null token removes every pending tick, freezing remainingSeconds at its current value.
        timerHandler.removeCallbacksAndMessages(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Pause) {
        LogUtil.d("application timer Pause")
        // Pause is reposted as Paused, which the subscriber below in this class stores before
        // cancelling the ticks.
        val timerState = TimerState.Paused(event.duration)
        EventBus.getDefault().post(timerState)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Paused) {
        LogUtil.d("application timer Paused")
        AlarmUtils
            .setTimerState(event)
        timerHandler.removeCallbacksAndMessages(null)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Idle) {
        LogUtil.d("application timer Idle")
        AlarmUtils
            .setTimerState(event)
        timerHandler.removeCallbacksAndMessages(null)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackgrounded() {
        LogUtil.d("application onAppBackgrounded")
        // 应用切换到后台
        val timerState = AlarmUtils
            .timerState
        // The tick loop refreshes this stored state every second, so only a countdown still
        // ticking is handed to BackgroundTimer.
        if (timerState is TimerState.Running) {
            BackgroundTimer.start(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onAppForegrounded() {
        LogUtil.d("application onAppForegrounded")
        // 应用切换到前台
        EventBus.getDefault().post(TimerRefreshEvent)
    }
}
