/*
 * Tests AddNormalAlarmActivity: weekdays, time, label and vibration, system and online ringtones,
 * song paging, downloads and the offline state, and editing an alarm that is already stored. open
 * builds MainActivity and either clicks through the add menu or uses the launcher for a given
 * alarm. It then builds the editor from the intent MainActivity started and keeps it in editor,
 * which every helper reads. The ringtone popup's views are reached through popup and row, and
 * results are checked in AlarmStore, DownloadDao and the downloaded files.
 */
package com.taldevio.ccghn.llloop

import app.clock.core.alarm.store.idleUntil
import app.clock.core.alarm.store.mediaStore
import android.content.Context
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.clock.core.alarm.store.AlarmUtils
import app.clock.core.alarm.store.alarm
import app.clock.core.alarm.store.assertRingsAt
import app.clock.core.alarm.store.at
import app.clock.core.alarm.store.dayBit
import app.clock.core.data.store.AlarmStore
import app.ring.download.DownloadDao
import app.ring.download.DownloadManager
import app.ring.download.DownloadUtils
import com.gm.alarm.cutesound.R
import com.music.model.SongListResponse
import com.shawnlin.numberpicker.NumberPicker
import com.taldevio.ccghn.MainActivity
import com.taldevio.ccghn.llloop.nmnmkj.AlarmSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NormalAlarmEditorTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Set by open; any helper used before open throws UninitializedPropertyAccessException.
     */
    private lateinit var editor: AddNormalAlarmActivity

    @Before
    fun setUp() {
        // Every media source gets 1000 ms of duration and no preparation delay, so any chosen
        // ringtone can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        StandInServer.start(app)
        // Drops any DownloadManager instance held from an earlier test.
        DownloadManager.instance = null
    }

    // A new alarm from the alarms tab's add menu, the list then being told of the save; or [alarm]
    private fun open(alarm: AlarmSettings? = null) {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Passing null as the last argument means no result is expected back; either way,
        // MainActivity's next started intent opens the editor.
        if (alarm != null) AddNormalAlarmActivity.launcher.launch(main, alarm, null)
        else listOf(R.id.bt_alarm, R.id.iv_normal_alarm_clock_type).forEach { main.findViewById<View>(it).performClick(); shadowOf(Looper.getMainLooper()).idle() }
        editor = Robolectric.buildActivity(AddNormalAlarmActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /**
     * root defaults to the editor's window, and popup() is passed for views that live inside the
     * ringtone popup.
     */
    private fun click(id: Int, root: View = editor.window.decorView) = root.findViewById<View>(id).performClick()
    private fun text(id: Int) = editor.findViewById<TextView>(id).text.toString()
    /**
     * Clicks child i of the days holder, which toggles that weekday.
     */
    private fun day(i: Int) = editor.findViewById<LinearLayout>(R.id.edit_alarm_days_holder).getChildAt(i).performClick()
    private fun label(text: String) {
        click(R.id.add_normal_alarm_name)
        // Types text into the label dialog and confirms it; an empty text goes through the same
        // path.
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.et_label).setText(text) }.findViewById<View>(R.id.tv_confirm).performClick()
    }
    private fun popup() = editor.ringPopup!!.contentView
    /**
     * The first entry of api_base_urls followed by ring/ and the file name, so ring("none.wav")
     * ends in ring/none.wav on the server.
     */
    private fun ring(name: String) = app.resources.getStringArray(R.array.api_base_urls)[0] + "ring/" + name

    private fun row(list: Int, position: Int): View {
        // Idling first lets the popup's RecyclerView bind its rows; the !! fails if position is
        // not laid out.
        shadowOf(Looper.getMainLooper()).idle()
        return popup().findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun weekdaysTimeLabelAndVibrationAreSavedAndScheduled() {
        open()
        day(0)
        // Day 2 is clicked twice, so it ends where it started and only day 0 stays picked; the
        // saved days must be 1.
        day(2)
        day(2)
        click(R.id.add_normal_alarm_time)
        ShadowDialog.getLatestDialog().apply {
            findViewById<NumberPicker>(R.id.numberpiker_hour).value = 7
            // 07:30 is 7 × 60 + 30 = 450 minutes, the timeInMinutes checked below.
            findViewById<NumberPicker>(R.id.numberpiker_minute).value = 30
        }.findViewById<View>(R.id.tv_done).performClick()
        label("起床")
        click(R.id.add_normal_alarm_shake_switch)
        // One click turns vibration from its default on to 关.
        assertEquals(listOf("07:30", "起床", "关"), listOf(R.id.add_normal_alarm_time, R.id.add_normal_alarm_name, R.id.add_normal_alarm_shake_switch).map(::text))
        click(R.id.add_normal_alarm_add)

        val saved = AlarmStore.findAlarm(1)!!
        assertEquals(listOf(1, 450, "起床", false, true, 1), listOf(saved.days, saved.timeInMinutes, saved.label, saved.isVibrate, saved.isEnabled, saved.type))
        // Picks the first day offset from 0 to 7 whose dayBit is 1, skipping offset 0 when 450
        // minutes has already passed today, and expects the ring there at 07:30.
        assertRingsAt(at((0..7).first { dayBit(it) == 1 && (it > 0 || 450 > AlarmUtils.currentMinuteOfDay()) }, 450))
        assertTrue(editor.isFinishing)
    }

    @Test
    fun theSoundRowPicksASystemRingtone() {
        // Only uris containing internal get rows; each row's _id is its index plus 1, so Beep has
        // _id 2.
        mediaStore { uri, columns ->
            MatrixCursor(columns).apply {
                if ("internal" in uri.toString()) listOf("Argon", "Beep").forEachIndexed { i, title ->
                    addRow(columns!!.map { if (it == "_id") i + 1 else title })
                }
            }
        }
        open()
        click(R.id.add_normal_alarm_sound)
        // Row 1 of onlineRingList is Beep, the second of the two rows.
        row(R.id.onlineRingList, 1).performClick()
        editor.ringPopup!!.dismiss()
        assertEquals("Beep", text(R.id.add_normal_alarm_sound))
        click(R.id.add_normal_alarm_add)
        // The saved uri ends in Beep's _id, 2.
        assertEquals("content://media/internal/audio/media/2", AlarmStore.findAlarm(1)!!.soundUri)
    }

    @Test
    fun onlineSongsArePagedDownloadedAndShowTheOfflineState() {
        open()
        // Opens the popup, switches to the mode_two_panel tab and waits for the first page of 10
        // songs.
        fun onlineTab(): RecyclerView {
            click(R.id.add_normal_alarm_sound)
            click(R.id.mode_two_panel, popup())
            return popup().findViewById<RecyclerView>(R.id.songList).also { songs -> idleUntil { songs.adapter!!.itemCount == 10 } }
        }
        onlineTab()
        // Loading more adds a second page, 15 songs in all.
        editor.ringRefreshLayoutHolder!!.autoLoadMore()
        idleUntil { editor.songAdapter!!.itemCount == 15 }
        // Reopened, the popup starts on the system list; its online tab lists from the first page
        val songs = onlineTab()
        editor.ringRefreshLayoutHolder!!.autoLoadMore()
        idleUntil { songs.adapter!!.itemCount == 15 }
        // One second passes before the refresh; autoRefresh returns true only when the refresh
        // starts, and afterwards the list holds the first page of 10 again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(editor.ringRefreshLayoutHolder!!.autoRefresh())
        idleUntil { songs.adapter!!.itemCount == 10 }

        // The row's action starts the download of song 0; the editor takes its title only once the
        // file is in place.
        row(R.id.songList, 0).findViewById<View>(R.id.item_moves_action).performClick()
        val url = editor.songAdapter!!.data[0].url
        idleUntil { editor.soundTitle == "C4 铃声" }
        // The download record under the task key must hold status 4, and the file must be over
        // 8000 bytes, more than an empty or cut-off file.
        assertEquals(4, DownloadDao(app).query(DownloadUtils.buildTask(url).key)!!.status)
        assertTrue(File(DownloadUtils.getFilePath(url)).length() > 8000)

        // With no active network, retry must show the retry layout, hide the list and toast the
        // check-your-network text.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        click(R.id.retry_text, popup())
        assertEquals(View.VISIBLE, popup().findViewById<View>(R.id.retry_layout).visibility)
        assertEquals(View.GONE, editor.ringRefreshLayoutHolder!!.visibility)
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        editor.ringPopup!!.dismiss()
        // The title picked earlier remains after the popup is closed.
        assertEquals("C4 铃声", text(R.id.add_normal_alarm_sound))
    }

    @Test
    fun weekdayBitsFallBackToOneTimeAndAnEditKeepsItsAlarm() {
        // Id 0, time 0 and no days; day 0 clicked on and then off leaves no weekday, and days
        // becomes -2.
        open(alarm(0, 0, 0))
        day(0)
        day(0)
        assertEquals(-2, editor.days)
        // At 1439, that is 23:59, the emptied days become -1 while that minute is still ahead
        // today and -2 once it has passed.
        open(alarm(0, 1439, 0))
        day(6)
        day(6)
        assertEquals(if (AlarmUtils.currentMinuteOfDay() < 1439) -1 else -2, editor.days)

        AlarmStore.addAlarm(alarm(5, 600, 3))
        open(AlarmStore.findAlarm(5)!!)
        // Saving an opened alarm without changes must update it in place: one alarm, still id 5,
        // with days 3 and label 起床.
        click(R.id.add_normal_alarm_add)
        assertEquals(listOf(5), AlarmStore.loadAlarms().map { it.id })
        assertEquals(listOf(3, "起床"), AlarmStore.findAlarm(5)!!.let { listOf(it.days, it.label) })
    }

    @Test
    fun noVibratorKeepsVibrationOffAndAnEmptyLabelKeepsTheLabel() {
        // With no vibrator, vibration must read 关 after two clicks.
        shadowOf(app.getSystemService(Vibrator::class.java)).setHasVibrator(false)
        open()
        click(R.id.add_normal_alarm_shake_switch)
        click(R.id.add_normal_alarm_shake_switch)
        // Confirming an empty label keeps the default name, which carries the next id, 1.
        label("")
        assertEquals(listOf("关", "闹钟1"), listOf(text(R.id.add_normal_alarm_shake_switch), text(R.id.add_normal_alarm_name)))
    }

    @Test
    fun aMissingSongFailsAndADownloadedOneIsNotFetchedAgain() {
        open()
        // ring("none.wav") names a file the server has, per the test name, none of; the download
        // must end in the failure toast and status 6 on its record.
        val missing = SongListResponse.Data("无", "", 1, "0", ring("none.wav"))
        editor.onAction(missing)
        idleUntil { ShadowToast.getTextOfLatestToast() == "下载失败，请重试" }
        assertEquals(6, DownloadDao(app).query(DownloadUtils.buildTask(missing.url).key)!!.status)

        val kept = SongListResponse.Data("已下载", "", 1, "0", ring("kept.wav"))
        // A one-byte file already at the song's download path stands for a finished download.
        File(DownloadUtils.getFilePath(kept.url)).apply { parentFile!!.mkdirs() }.writeText("x")
        // onAction must take the existing file at once, setting soundTitle without waiting, and no
        // download record may be created.
        editor.onAction(kept)
        assertEquals("已下载", editor.soundTitle)
        assertEquals(null, DownloadDao(app).query(DownloadUtils.buildTask(kept.url).key))
    }
}
