/*
 * Exercises the countdown timer screen and its store under Robolectric. The drag extension turns a
 * rotation in degrees into a down, move and up touch sequence on the dial. The tests use it to set
 * times, then advance the main looper's clock with idleFor so the countdown ticks, pauses, rings
 * and stops. Other tests cover the background notification and EventBus refresh, the dial's
 * wrapping and touch rules, TimerStore's id handling, and the history popup's length and order.
 */
package com.callanix.app.timer

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.test.core.app.ApplicationProvider
import app.clock.core.alarm.store.AlarmUtils
import app.clock.core.data.store.TimerStore
import app.util.core.PrefsUtil
import com.dalritia.bbnnh.widget.CirclePicker
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.MainActivity
import com.taldevio.ccghn.llloop.AlarmRingActivity
import com.taldevio.ccghn.timer.event.TimerItem
import com.taldevio.ccghn.timer.event.TimerState
import core.timer.background.TimerRefreshEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Drags the dial's thumb by [degrees] clockwise around its centre. */
fun CirclePicker.drag(degrees: Double) {
    // Draws the dial once into an offscreen bitmap, so any thumb placement done while drawing is
    // in place before its position is read.
    draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)))
    val t = SystemClock.uptimeMillis()
    // Target angle: the thumb's current angle plus the drag, measured clockwise from straight up,
    // as the sin and cos use below shows.
    val a = Math.toRadians(endBtnAngle + degrees)
    // Radius of the thumb's track: half the view size less the thumb size, so the target point
    // sits on the thumb's ring.
    val r = (viewSize - thumbSize) / 2.0
    // Presses on the thumb's current centre so the gesture starts on the thumb.
    dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, endBtnX, endBtnY, 0))
    // x = cx + r·sin(a), y = cy − r·cos(a), because screen y grows downward; for example, a = 90°
    // gives (cx + r, cy), the right-hand edge of the ring.
    dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (width / 2 + r * Math.sin(a)).toFloat(), (height / 2 - r * Math.cos(a)).toFloat(), 0))
    dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0f, 0f, 0))
}

@RunWith(RobolectricTestRunner::class)
class TimerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Advances the main looper's clock by whole seconds, running every posted task due in that
     * span.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    /**
     * Minutes and seconds as displayed, joined with a colon, e.g. 00:59.
     */
    private fun TimerActivity.shown() = "${findViewById<TextView>(R.id.tv_minute).text}:${findViewById<TextView>(R.id.tv_secounds).text}"
    private fun TimerActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun aCustomTimerSetOnTheDialCountsDownPausesAndRings() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Consumes the activity started on first launch, since guide_shown is not set here, so the
        // next read is the timer's intent.
        shadowOf(app).nextStartedActivity
        main.findViewById<RecyclerView>(R.id.rv_menu).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val timer = Robolectric.buildActivity(TimerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        // A drag of 6.5 degrees settles on 6 whole degrees, shown as 01:00; compare the −10.5 drag
        // below that settles on 709.
        timer.findViewById<CirclePicker>(R.id.timer).drag(6.5)
        assertEquals("01:00", timer.shown())
        // Opening the name field shows a numbered default hint, 计时器1 for the first custom timer.
        timer.findViewById<View>(R.id.tv_click_bj).performClick()
        assertEquals("计时器1", timer.findViewById<EditText>(R.id.et_name).hint)
        timer.findViewById<EditText>(R.id.et_name).setText("泡茶")
        timer.findViewById<View>(R.id.bt_zdy_start).performClick()
        // The new timer is stored as id 3, after the two entries 2 and 1 seen in the history test,
        // and the history list starts with it.
        assertEquals(60, TimerStore.findTimer(3)!!.timerTime)
        assertEquals("泡茶", timer.records[0].label)

        idle(1)
        assertEquals("00:59", timer.shown())
        assertTrue(timer.visible(R.id.bt_pause) && !timer.visible(R.id.ll_start))
        timer.findViewById<View>(R.id.bt_pause).performClick()
        idle(3)
        // Three paused seconds leave the count at 59.
        assertEquals(TimerState.Paused(59), AlarmUtils.timerState)
        assertTrue(timer.visible(R.id.bt_continue))
        timer.findViewById<View>(R.id.bt_continue).performClick()
        // After continuing, 62 seconds covers the remaining 59, so AlarmRingActivity starts and
        // the start controls return.
        idle(62)
        assertEquals(AlarmRingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(timer.visible(R.id.ll_start))

        timer.findViewById<View>(R.id.ll_selected_time).performClick()
        val list = timer.popupWindow!!.contentView.findViewById<RecyclerView>(R.id.rv_list)
        // The popup's list is measured and laid out by hand so a holder exists for position 2.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle(1)
        // One second after picking row 2, the display reads 29:59.
        assertEquals("29:59", timer.shown())
        timer.findViewById<View>(R.id.bt_stop).performClick()
        idle(2)
        assertEquals("00:00", timer.shown())
        // Stopping resets both the display and the shared timer state.
        assertEquals(TimerState.Idle, AlarmUtils.timerState)
        assertTrue(timer.visible(R.id.ll_start))
    }

    @Test
    fun aRunningCountdownShowsItsNotificationInTheBackgroundAndRefreshesOnReturn() {
        // A device installs the manifest's providers before the activities start.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        // Kept as a controller so the activity can be paused, stopped and started again below.
        val controller = Robolectric.buildActivity(TimerActivity::class.java).setup()
        val timer = controller.get()
        timer.findViewById<CirclePicker>(R.id.timer).drag(6.5)
        timer.findViewById<View>(R.id.bt_start).performClick()
        idle(1)
        // Sends the running countdown to the background; the notification is read after one more
        // second.
        controller.pause().stop()
        idle(1)
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(9999)
        // when is the end time, about 59 seconds from now within a 2-second tolerance, and the
        // chronometer counts down to it.
        assertEquals(System.currentTimeMillis() + 59_000.0, shown.`when`.toDouble(), 2000.0)
        assertTrue(shown.extras.getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN))

        // A throwaway subscriber that records whether a TimerRefreshEvent is posted.
        val refresh = object {
            var seen = false
            @Subscribe fun on(event: TimerRefreshEvent) { seen = true }
        }
        EventBus.getDefault().register(refresh)
        controller.start()
        // The event must have been seen right after start(), before any idling.
        assertTrue(refresh.seen)
        // Unregistering keeps the default bus from holding this subscriber into later tests.
        EventBus.getDefault().unregister(refresh)
    }

    @Test
    fun theDialWrapsAtItsLimitAndMovesOnlyFromTheThumb() {
        val dial = Robolectric.buildActivity(TimerActivity::class.java).setup().get().findViewById<CirclePicker>(R.id.timer)
        dial.setInitialTime(-90f)
        // endDegree wraps into a 720-degree range: −90 becomes 630, and 750 becomes 30.
        assertEquals(630f, dial.endDegree)
        dial.setInitialTime(750f)
        assertEquals(30f, dial.endDegree)
        dial.setInitialTime(0f)
        dial.drag(-10.5)
        // Dragging −10.5 from 0 wraps backward past zero and settles at 709, which is 720 − 11.
        assertEquals(709f, dial.endDegree)
        dial.setScrollBtn(false)
        dial.drag(20.5)
        // With scrolling off, the drag leaves the dial unchanged.
        assertEquals(709f, dial.endDegree)
        dial.setScrollBtn(true)
        val t = SystemClock.uptimeMillis()
        // A press at the centre, away from the thumb, followed by a move must not turn the dial.
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dial.width / 2f, dial.height / 2f, 0))
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0f, dial.height / 2f, 0))
        assertEquals(709f, dial.endDegree)
    }

    @Test
    fun theTimerStoreKeepsIdsUniqueAndEmptiesToNothing() {
        TimerStore.addTimer(TimerItem(3, "a", 60))
        TimerStore.addTimer(TimerItem(4, "b", 90))
        TimerStore.addTimer(TimerItem(3, "c", 30))
        // Adding id 3 again replaces the earlier entry and puts it first: newest first, one entry
        // per id.
        assertEquals(listOf(4 to "b", 3 to "c"), TimerStore.loadTimers().map { it.id to it.label })
        TimerStore.removeTimer(4)
        TimerStore.removeTimer(3)
        // With the last timer removed, the stored value is an empty string and loading gives an
        // empty list.
        assertEquals("", PrefsUtil.getString("ddnz_timer"))
        assertEquals(0, TimerStore.loadTimers().size)
    }

    @Test
    fun theHistoryShowsTheLastSixteenNewestFirstAndADeletedDefaultStaysAway() {
        (3..20).forEach { TimerStore.addTimer(TimerItem(it, "t$it", it)) }
        // Eighteen stored custom timers, ids 3 to 20, plus the entries 2 and 1, are more than the
        // history keeps.
        val timer = Robolectric.buildActivity(TimerActivity::class.java).setup().get()
        // Sixteen entries are kept: the 14 newest customs, 20 down to 7, then 2 and 1.
        assertEquals((20 downTo 7) + listOf(2, 1), timer.records.map { it.id })
        val list = timer.popupWindow!!.contentView.findViewById<RecyclerView>(R.id.rv_list)
        timer.popupWindow!!.contentView.findViewById<View>(R.id.tv_edit).performClick()
        // Exact 1000 × 2000 bounds give the list room to bind a holder at position 15.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        // Position 15 holds entry 1; removing it lets custom 6 move into the sixteen, and entry 1
        // does not come back.
        list.findViewHolderForAdapterPosition(15)!!.itemView.findViewById<View>(R.id.iv_remove).performClick()
        assertEquals((20 downTo 6) + listOf(2), timer.records.map { it.id })
        timer.findViewById<View>(R.id.tv_click_bj).performClick()
        // The default name hint now reads 计时器19.
        assertEquals("计时器19", timer.findViewById<EditText>(R.id.et_name).hint)
        timer.findViewById<View>(R.id.tv_click_zdy).performClick()
        // tv_click_zdy returns to the view with rl_bj_or_zdy and bt_start visible and ll_zdy
        // hidden.
        assertTrue(timer.visible(R.id.rl_bj_or_zdy) && timer.visible(R.id.bt_start) && !timer.visible(R.id.ll_zdy))
    }
}
