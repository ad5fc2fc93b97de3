/*
 * Tests AlarmRingActivity's ways in and out: a scheduled AlarmManager alarm that fires, a timer's
 * end posted on EventBus, snoozing, dismissing by swipe, falling back to the default sound, and an
 * alarm id that is not stored. ring opens the screen for a stored alarm id, and swipe sends it a
 * three-event drag. Alarms are stored at now, the minute of day read when the test instance was
 * created, so they are due while the test runs. Outcomes are checked through the activity's
 * finishing state, AlarmStore and the next scheduled ring.
 */
package com.taldevio.ccghn.llloop

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.clock.core.alarm.store.AlarmUtils
import app.clock.core.alarm.store.alarm
import app.clock.core.alarm.store.assertRingsAt
import app.clock.core.alarm.store.at
import app.clock.core.alarm.store.dayBit
import app.clock.core.data.store.AlarmStore
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.timer.event.TimerState
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AlarmRingTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * JUnit creates a new instance for each test, so each test reads this afresh.
     */
    private val now = AlarmUtils.currentMinuteOfDay()

    private fun ring(id: Int) =
        Robolectric.buildActivity(AlarmRingActivity::class.java, Intent().putExtra("alarm_id", id)).setup().get()

    /**
     * All three events share the down time t and are 10 ms apart, starting from (100, 400) and
     * passing the halfway point; dx 250 moves x from 100 to 225 to 350.
     */
    private fun swipe(view: View, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 400f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100f + dx / 2, 400f + dy / 2, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100f + dx, 400f + dy, 0))
    }

    @Test
    fun theFiredAlarmReachesTheReceiverWhichOpensTheRingScreen() {
        AlarmStore.addAlarm(alarm(5, 450, dayBit(1)))
        // Schedules the stored alarm with AlarmManager, and the test then fires the earliest
        // pending one.
        AlarmUtils.scheduleNextNormalAlarm(AlarmStore.findAlarm(5)!!, false)
        val manager = shadowOf(context.getSystemService(AlarmManager::class.java))
        manager.fireAlarm(manager.peekNextScheduledAlarm()!!)
        // Lets the receiver's work on the main looper run, which starts the ring screen.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(AlarmRingActivity::class.java.name, started.component!!.className)
        // The alarm's id must travel in the alarm_id extra.
        assertEquals(5, started.getIntExtra("alarm_id", 0))
    }

    @Test
    fun theTimersEndRingsWithoutAnAlarmAndClosesItselfAfterThreeMinutes() {
        // Starts a timer through EventBus and lets 3 seconds of main-looper time pass for its end
        // to start the ring screen.
        EventBus.getDefault().post(TimerState.Start(2))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val started = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(AlarmRingActivity::class.java.name, started.component!!.className)
        val activity = Robolectric.buildActivity(AlarmRingActivity::class.java, started).setup().get()
        // A ring screen started by a timer shows the ll_timer section instead of alarm details.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_timer)!!.visibility)
        // Three more minutes of idle time must close the screen without any input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tappingTheDelayTextSnoozesAWeeklyAlarmAndCloses() {
        AlarmStore.addAlarm(alarm(6, now, 127))
        val activity = ring(6)
        activity.findViewById<View>(R.id.tv_delay_time)!!.performClick()
        // A tap on the delay text must schedule the next ring 10 minutes, 600000 ms, from now and
        // close the screen.
        assertRingsAt(System.currentTimeMillis() + 10 * 60 * 1000)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun swipingPastTheThresholdSwitchesAOneTimeAlarmOff() {
        // Days -1 marks a one-time alarm.
        AlarmStore.addAlarm(alarm(8, now, -1))
        val activity = ring(8)
        // 150 px is short of the threshold and leaves the screen open, while 250 px switches the
        // alarm off and closes it.
        swipe(activity.findViewById(R.id.ll_scroll_one)!!, 150f, 0f)
        assertFalse(activity.isFinishing)
        swipe(activity.findViewById(R.id.ll_scroll_one)!!, 250f, 0f)
        assertFalse(AlarmStore.findAlarm(8)!!.isEnabled)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dismissingARepeatingAlarmSchedulesItsNextRing() {
        // Under style 1 the dismiss control is ll_scroll_two, which is swiped 250 px upward.
        AlarmUtils.setAlarmStyle(1)
        AlarmStore.addAlarm(alarm(9, now, 127))
        val activity = ring(9)
        swipe(activity.findViewById(R.id.ll_scroll_two)!!, 0f, -250f)
        // A repeating alarm stays enabled after a dismissal and gets its next ring scheduled.
        assertTrue(AlarmStore.findAlarm(9)!!.isEnabled)
        assertRingsAt(at(1, now))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anAlarmWhoseSoundCannotPlayRingsTheDefaultSound() {
        // Only the default alarm uri gets media info, 1000 ms long with no preparation delay, so
        // the stored content uri cannot be played.
        val default = DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
        ShadowMediaPlayer.addMediaInfo(default, ShadowMediaPlayer.MediaInfo(1000, 0))
        val players = ArrayList<ShadowMediaPlayer>()
        // Collects every player as it is created, in order.
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        AlarmStore.addAlarm(alarm(10, now, 127).apply { soundUri = "content://media/external/audio/media/404" })
        ring(10)
        // The first player, for the missing sound, must be released, and a second one playing the
        // default uri must be started.
        assertEquals(listOf(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.STARTED), players.map { it.state })
        assertEquals(default, players[1].dataSource)
    }

    @Test
    fun aRingWhoseAlarmIsGoneClosesAndLetsTheDeviceSleep() {
        // No alarm has id 404, so the screen finishes during setup.
        val controller = Robolectric.buildActivity(AlarmRingActivity::class.java, Intent().putExtra("alarm_id", 404)).setup()
        assertTrue(controller.get().isFinishing)
        // Destroying it must release the wake lock it took, so the device can sleep.
        controller.destroy()
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }
}
