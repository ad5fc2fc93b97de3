/*
 * Drives MainActivity under Robolectric and checks the alarm list against AlarmStore and the
 * shadow AlarmManager: how rows show, sort, toggle, delete, open their editors and set their next
 * ring. Each start and click is followed by idling the main looper, so posted work has run before
 * a check. The alarm, at, dayBit and trigger helpers come from the scheduling test.
 */
package app.clock.ui.alarm

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.clock.core.alarm.store.AlarmUtils
import app.clock.core.alarm.store.alarm
import app.clock.core.alarm.store.assertRingsAt
import app.clock.core.alarm.store.at
import app.clock.core.alarm.store.dayBit
import app.clock.core.alarm.store.scheduledTrigger
import app.clock.core.data.store.AlarmStore
import app.util.core.PrefsUtil
import com.gm.alarm.cutesound.R
import com.lorvono.ui.guide.GuideView
import com.taldevio.ccghn.MainActivity
import com.taldevio.ccghn.llloop.AddIntervalAlarmActivity
import com.taldevio.ccghn.llloop.AddNormalAlarmActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** The alarms tab as MainActivity shows it. */
@RunWith(RobolectricTestRunner::class)
class AlarmListTest {
    private val now = AlarmUtils.currentMinuteOfDay()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start and resume, and the idle runs what those
     * steps posted.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    /**
     * Idles first so the RecyclerView has bound its rows; findViewHolderForAdapterPosition gives
     * null for a row that is not laid out, and the !! turns that into a failure.
     */
    private fun MainActivity.row(position: Int): View {
        idle()
        return findViewById<RecyclerView>(R.id.rcv_alarm_list)!!.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun MainActivity.click(id: Int, row: Int? = null) {
        (if (row == null) findViewById(id) else row(row).findViewById<View>(id))!!.performClick()
        idle()
    }

    private fun MainActivity.visibility(id: Int) = findViewById<View>(id)!!.visibility

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * The guide is looked for among the decor view's direct children: the first GuideView there,
     * or null when none is shown.
     */
    private fun guide(activity: MainActivity) =
        (activity.window.decorView as ViewGroup).let { d -> (0 until d.childCount).map { d.getChildAt(it) } }
            .filterIsInstance<GuideView>().firstOrNull()

    @Test
    fun showsTheEmptyViewThenTheSavedAlarmsSortedByTime() {
        val controller = start()
        val activity = controller.get()
        assertEquals(View.VISIBLE, activity.visibility(R.id.ll_alarm_empty))
        activity.click(R.id.iv_alarm_setting)
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        // The drawer opens with an animation: 100 ms of looper time plus one computeScroll frame
        // leave it visible for the check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        drawer.computeScroll() // a frame of the drawer's slide
        assertTrue(drawer.isDrawerVisible(GravityCompat.START))
        // Alarms added after start appear only once pause and resume reload the list.
        AlarmStore.addAlarm(alarm(1, 600, 127))
        AlarmStore.addAlarm(alarm(2, 480, -1, type = 2))
        controller.pause().resume()
        assertEquals(View.GONE, activity.visibility(R.id.ll_alarm_empty))
        // Rows sort by minute of day: 480 is 08:00 and comes first though added second, and 600 is
        // 10:00; the mask 127 sets all seven day bits.
        assertEquals("08:00", activity.row(0).text(R.id.alarm_time))
        assertEquals("一次闹钟", activity.row(0).text(R.id.text_info))
        assertEquals("10:00", activity.row(1).text(R.id.alarm_time))
        assertEquals("每天", activity.row(1).text(R.id.text_info))
    }

    @Test
    fun eachResumeKeepsOneRefreshLoop() {
        val controller = start().pause().resume().pause().resume()
        val fragment = controller.get().supportFragmentManager.fragments.filterIsInstance<AlarmListFragment>().single()
        // The private counter field is read by reflection, so renaming it breaks this test.
        val counter = AlarmListFragment::class.java.getDeclaredField("counter").apply { isAccessible = true }
        val before = counter.getInt(fragment)
        // After two pause and resume cycles, one second of looper time must raise the counter by
        // exactly one; a larger step would mean earlier loops still run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(before + 1, counter.getInt(fragment))
    }

    @Test
    fun togglingARowSchedulesOrCancelsItsAlarm() {
        // Alarm 3 rings at 450, 07:30, on tomorrow's weekday only; alarm 13 at 460 has mask 0.
        // Both start off, and row 0 is alarm 3 because 450 sorts first.
        AlarmStore.addAlarm(alarm(3, 450, dayBit(1)).apply { isEnabled = false })
        AlarmStore.addAlarm(alarm(13, 460, 0).apply { isEnabled = false })
        val activity = start().get()
        // No day and no one-time marker: checking is refused, in the row and in its alarm.
        activity.click(R.id.chk_enable_alarm, 1)
        assertFalse(activity.row(1).findViewById<CheckBox>(R.id.chk_enable_alarm)!!.isChecked)
        activity.click(R.id.chk_enable_alarm, 0)
        assertTrue(AlarmStore.findAlarm(3)!!.isEnabled)
        // Enabling schedules the ring for 07:30 tomorrow, within the two-second tolerance of
        // assertRingsAt.
        assertRingsAt(at(1, 450))
        activity.click(R.id.chk_enable_alarm, 0)
        assertFalse(AlarmStore.findAlarm(3)!!.isEnabled)
        // Unchecking leaves nothing scheduled in the shadow AlarmManager.
        assertNull(scheduledTrigger())
    }

    @Test
    fun deletingARowAsksFirstThenRemovesAndCancelsItsAlarm() {
        AlarmStore.addAlarm(alarm(4, 450, 127))
        // Scheduled by hand so the delete has a pending ring to cancel.
        AlarmUtils.scheduleNextNormalAlarm(alarm(4, 450, 127), false)
        val activity = start().get()
        activity.click(R.id.faster_delete, 0)
        // The delete button only opens a confirmation; the alarm stays stored until its tv_confirm
        // is clicked.
        assertEquals(1, AlarmStore.loadAlarms().size)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm)!!.performClick()
        assertEquals(0, AlarmStore.loadAlarms().size)
        assertNull(scheduledTrigger())
        assertEquals(View.VISIBLE, activity.visibility(R.id.ll_alarm_empty))
    }

    @Test
    fun rowsOpenTheEditorOfTheirType() {
        AlarmStore.addAlarm(alarm(5, 400, 127))
        AlarmStore.addAlarm(alarm(6, 500, 127, type = 2))
        val activity = start().get()
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        // Alarm 5 at 400 sorts before alarm 6 at 500; a normal row opens its editor on a row
        // click, and the editor class's static alarm field holds the chosen alarm.
        activity.row(0).performClick()
        assertEquals(AddNormalAlarmActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertEquals(5, AddNormalAlarmActivity.alarm.id)
        // The interval row, type 2, is opened through its faster_check button and goes to the
        // interval editor.
        activity.click(R.id.faster_check, 1)
        assertEquals(AddIntervalAlarmActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertEquals(6, AddIntervalAlarmActivity.alarm.id)

    }

    @Test
    fun passedOneTimeAlarmsAreSwitchedOffAndOthersKept() {
        val today = Calendar.getInstance()
        fun interval(id: Int, minute: Int, hours: Int) = alarm(id, minute, -1, type = 2).apply {
            delayTimeHour = hours
            beginDateYear = today[Calendar.YEAR]
            beginDateMonth = today[Calendar.MONTH] + 1
            beginDateDay = today[Calendar.DAY_OF_MONTH]
        }
        // Expected states in id order: 7 passed a minute ago and rings once, so off; 8 is still
        // two minutes ahead; 9 repeats daily; 10 is an interval of 0 hours begun today, so off; 11
        // repeats every 2 hours.
        AlarmStore.addAlarm(alarm(7, now - 1, -1))
        AlarmStore.addAlarm(alarm(8, now + 2, -1))
        AlarmStore.addAlarm(alarm(9, now - 1, 127))
        AlarmStore.addAlarm(interval(10, now - 1, 0))
        AlarmStore.addAlarm(interval(11, now - 1, 2))
        start()
        assertEquals(listOf(false, true, true, false, true), (7..11).map { AlarmStore.findAlarm(it)!!.isEnabled })
    }

    @Test
    fun anIntervalRowSchedulesItsNextRing() {
        // Every day from a minute ago, when it last rang: its row sets the ring a day after that.
        val begin = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) }
        AlarmStore.addAlarm(alarm(12, begin[Calendar.HOUR_OF_DAY] * 60 + begin[Calendar.MINUTE], -1, type = 2).apply {
            delayTimeDay = 1
            beginDateYear = begin[Calendar.YEAR]
            beginDateMonth = begin[Calendar.MONTH] + 1
            beginDateDay = begin[Calendar.DAY_OF_MONTH]
            beginDateHour = begin[Calendar.HOUR_OF_DAY]
            beginDateMinute = begin[Calendar.MINUTE]
        })
        assertEquals("23小时59分钟后响铃", start().get().row(0).text(R.id.text_hint))
        // The expected ring is the begin time cut to its whole minute plus 86,400,000 ms, which is
        // one day.
        assertRingsAt(begin.timeInMillis - begin[Calendar.SECOND] * 1000 - begin[Calendar.MILLISECOND] + 86_400_000)
    }

    @Test
    fun theGuideShowsOverTheListUntilItIsDismissedOnce() {
        val first = start().get()
        val guide = guide(first)!!
        // On a first start the guide points at the bt_alarm button.
        assertEquals(first.findViewById<View>(R.id.bt_alarm), guide.targetViews[0])
        guide.performClick()
        assertNull(guide(first))
        // Dismissing the guide stores isGuideFirst as true, which keeps the guide off on the next
        // start.
        assertTrue(PrefsUtil.getBoolean("isGuideFirst"))
        assertNull(guide(start().get()))
    }
}
