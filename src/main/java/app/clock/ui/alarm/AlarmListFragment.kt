/*
 * Shows the saved alarms in a list and keeps their system schedules in step with each change.
 * Alarms are loaded and sorted in refreshAlarms, which also turns off alarms whose time has
 * passed; onResume does this and starts a one-second loop that redraws the list when the counter
 * reaches a multiple of 60. A plus button opens a menu to create a normal or interval alarm, and a
 * row tap edits an existing one. Both set selectedAlarm and open an editor that reports back
 * through onStatus, which reloads the list and then schedules or cancels that alarm.
 */
package app.clock.ui.alarm

import android.annotation.SuppressLint
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.item.AlarmAdapter
import app.clock.core.alarm.store.AlarmUtils
import app.clock.core.data.store.AlarmStore
import app.clock.core.data.store.TimeConverter
import app.util.prefs.alarm.callback.ToggleAlarmInterface
import ringtone.player.callback.StringCallback
import app.camera.ui.LazyLoadFragment
import app.clock.ui.guide.GuideBuilder
import core.util.common.StatusBarHelper
import com.widget.click.ClickBinder
import app.util.core.DateUtils
import core.util.common.LogUtil
import app.util.core.PrefsUtil
import com.taldevio.ccghn.llloop.AddIntervalAlarmActivity
import com.taldevio.ccghn.llloop.AddNormalAlarmActivity
import com.taldevio.ccghn.llloop.nmnmkj.AlarmSettings
import com.gm.alarm.cutesound.R
import alarm.clock.list.AlarmItemClickListener
import alarm.clock.list.DrawerOpenerListener
import org.jetbrains.anko.sdk27.coroutines.onClick

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AlarmListFragment : LazyLoadFragment(), ToggleAlarmInterface, StringCallback {
    private var adapter: AlarmAdapter? = null
    /**
     * The alarm being created or edited. launchEditor and onStatus read it with !!, so it must be
     * set before either runs.
     */
    var selectedAlarm: AlarmSettings? = null

    /**
     * Holds the list last loaded by refreshAlarms, in the sorted order that is also given to the
     * adapter. Row positions from item clicks index into it.
     */
    var alarms: ArrayList<AlarmSettings> = ArrayList<AlarmSettings>()
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * fragment. The refresh loop runs on it.
     */
    private val handler = Handler()
    private val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm:ss")

    /**
     * Seeded with TimeConverter.currentTimeSeconds() on each resume and incremented once per tick.
     */
    private var counter = 0
    private val refreshDelay: Long = 1000 * 1
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Id of the row last opened by a swipe, kept as text so closeOpenRow can close it again.
     */
    private var openRowId: String? = null

    companion object {
        /**
         * Stored in the companion, so it is shared by every instance and is replaced by each
         * newInstance call.
         */
        var drawerLayout: DrawerLayout? = null
            private set

        fun newInstance(layout: DrawerLayout?): AlarmListFragment {
            drawerLayout = layout
            return AlarmListFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_alarm_clock_list
    }

    override fun setupViews() {

    }

    override fun releaseData() {
    }

    /**
     * Looks the view up again on every access and needs the fragment's view to exist. The getters
     * below are therefore only usable between view creation and onDestroyView.
     */
    private fun <T : View> find(id: Int): T = requireView().findViewById(id)!!
    private val rl_alarm_clock_top get() = find<View>(R.id.rl_alarm_clock_top)
    private val rcv_alarm_list get() = find<RecyclerView>(R.id.rcv_alarm_list)
    private val ll_alarm_empty get() = find<View>(R.id.ll_alarm_empty)
    private val iv_alarm_setting get() = find<View>(R.id.iv_alarm_setting)
    private val bt_alarm get() = find<ImageView>(R.id.bt_alarm)
    private val tv_normal_alarm_clock_type get() = find<View>(R.id.tv_normal_alarm_clock_type)
    private val iv_normal_alarm_clock_type get() = find<View>(R.id.iv_normal_alarm_clock_type)
    private val tv_interval_alarm_clock_type get() = find<View>(R.id.tv_interval_alarm_clock_type)
    private val iv_interval_alarm_clock_type get() = find<View>(R.id.iv_interval_alarm_clock_type)

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d("YOUAXJ onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.d("YOUAXJ onDestroyView")
        // Stops the refresh loop, since its next tick would otherwise redraw a list whose views
        // are gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        counter = TimeConverter.currentTimeSeconds()
        // Reloads from the store on every resume, so edits saved elsewhere show up when the screen
        // returns.
        refreshAlarms()
        // The loop of an earlier resume is stopped first, so only one runs.
        handler.removeCallbacksAndMessages(null)
        refresh()
    }

    /**
     * The row held from the swipe listener is closed, and the type menu is collapsed when the
     * screen stops.
     */
    override fun onStop() {
        super.onStop()
        closeOpenRow()
        hideAlarmTypeViews()
    }

    /**
     * Saves the changed enabled state first, so the stored alarm matches what is scheduled or
     * cancelled next.
     */
    override fun toggle(alarm: AlarmSettings) {
        AlarmStore.updateAlarm(alarm)
        scheduleAlarm(alarm)
        adapter?.notifyDataSetChanged()
    }

    fun refresh() {
        // The list is redrawn once a minute
        if (counter % 60 == 0) adapter?.notifyDataSetChanged()

        // Each tick posts a new runnable that calls refresh again, so the loop runs until
        // callbacks are removed. For example, a counter at 119 becomes 120 on the next tick, and
        // the list is redrawn.
        handler.postDelayed(object : Runnable {
            override fun run() {
                ++counter
                refresh()
            }
        }, refreshDelay)
    }

    //this is to set alarm
    override fun onStatus(status: String) {
        LogUtil.d("edit alarm $selectedAlarm")
        // Any other status is ignored. Both cases reload before scheduling, so the list reflects
        // what the editor saved.
        when (status) {
            "add_alarm" -> {
                refreshAlarms()
                scheduleAlarm(selectedAlarm!!)
            }
            "delete_alarm" -> {
                // Setting the flag to false makes scheduleAlarm take its cancel branch for the
                // deleted alarm.
                selectedAlarm!!.isEnabled = false
                refreshAlarms()
                scheduleAlarm(selectedAlarm!!)
            }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun hideAlarmTypeViews() {
        tv_normal_alarm_clock_type.visibility = View.GONE
        iv_normal_alarm_clock_type.visibility = View.GONE
        tv_interval_alarm_clock_type.visibility = View.GONE
        iv_interval_alarm_clock_type.visibility = View.GONE

        // Restores the plus icon, which marks the menu as closed.
        bt_alarm.setImageDrawable(
            resources.getDrawable(R.mipmap.ic_add_alarm, null))
    }

    fun launchEditor() {
        // Type 1 opens the normal editor and every other type opens the interval editor. The
        // fragment is passed in so the result comes back to onStatus.
        if (selectedAlarm!!.type == 1) {
            AddNormalAlarmActivity.launcher.launch(activity!!, selectedAlarm!!, this)
        } else {
            AddIntervalAlarmActivity.launcher.launch(activity!!, selectedAlarm!!, this)
        }
    }

    fun scheduleAlarm(alarmSettings: AlarmSettings) {
        // Disabled alarms are always cancelled. Enabled ones are scheduled by type, with type 1 as
        // a normal alarm and every other type through updateCommemorationAlarm.
        if (alarmSettings.isEnabled) {
            if (alarmSettings.type == 1) {
                AlarmUtils.scheduleNextNormalAlarm(alarmSettings, false)
            } else {
                AlarmUtils.updateCommemorationAlarm(alarmSettings, false)
            }
        } else {
            AlarmUtils.cancelAlarm(alarmSettings)
        }
    }

    fun refreshAlarms() {
        alarms = AlarmStore.loadAlarms()
        // An empty store hides the list and shows the empty view.
        if (alarms.size <= 0) {
            rcv_alarm_list.visibility = View.GONE
            ll_alarm_empty.visibility = View.VISIBLE
        } else {
            rcv_alarm_list.visibility = View.VISIBLE
            ll_alarm_empty.visibility = View.GONE

            // Sorts ascending by minute of day, so 07:00 (420) comes before 22:00 (1320).
            alarms.sortBy { it.timeInMinutes }


            // Expiry checks run only when getRingingAlarmKey returns an empty string.
            if (AlarmUtils.getRingingAlarmKey().length == 0) {
                //自动将正常闹钟关闭
                for (alarmSettings in alarms) {
                    if (alarmSettings.type == 1) {
                        // Uses <=, so an alarm set for 480 is turned off from minute 480 onward.
                        // Only the stored flag changes here; nothing is cancelled.
                        if (alarmSettings.days == -1
                            && alarmSettings.isEnabled
                            && alarmSettings.timeInMinutes <= AlarmUtils.currentMinuteOfDay()) {
                            alarmSettings.isEnabled = false
                            AlarmStore.updateAlarm(alarmSettings)
                        }
                    } else if (alarmSettings.type == 2) {
                        // Interval alarms without any delay are disabled once their time has passed
                        var remainingMinutes: Int = alarmSettings.timeInMinutes - AlarmUtils.currentMinuteOfDay()
                        // Adds 1440 minutes per day returned by daysBetween for today and the
                        // begin date. If it returns 2, an alarm at 08:00 checked at 10:00 gives
                        // -120 + 2880 = 2760.
                        // today is read afresh, as the fragment may outlive the day; Date's
                        // months are 0-based.
                        calendar.timeInMillis = System.currentTimeMillis()
                        remainingMinutes += (DateUtils.daysBetween(
                            Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)),
                            Date(alarmSettings.beginDateYear, alarmSettings.beginDateMonth - 1, alarmSettings.beginDateDay)
                        ) * 24 * 60)
                        // Each of the four delay fields must be zero or less for the alarm to be
                        // turned off.
                        if (alarmSettings.delayTimeMonth <= 0 && alarmSettings.delayTimeDay <= 0 && alarmSettings.delayTimeHour <= 0 && alarmSettings.delayTimeMinutes <= 0 && alarmSettings.isEnabled && remainingMinutes <= 0) {
                            alarmSettings.isEnabled = false
                            AlarmStore.updateAlarm(alarmSettings)
                        }
                    }
                }
            }
            // The adapter is given the same objects whose flags were just changed, so turned-off
            // alarms appear off after this redraw.
            adapter?.setList(alarms)
            adapter?.notifyDataSetChanged()
        }
    }

    fun showGuideIfNeeded() {
        // The flag defaults to false, so the guide shows on each visit until it has been dismissed
        // once.
        val isSkipGuide: Boolean = PrefsUtil.getBoolean("isGuideFirst", false)
        if (!isSkipGuide) {
            val builder = GuideBuilder(activity)
            builder.setTarget(R.id.bt_alarm, 0)
            builder.build()
            // Only dismissing the guide sets the flag, so closing the screen before dismissing it
            // shows the guide again next time.
            builder.setOnDismissListener { PrefsUtil.put("isGuideFirst", true) }
            builder.show()
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun observeViewModel() {
        StatusBarHelper.setTopPadding(requireActivity(), rl_alarm_clock_top)
        StatusBarHelper.setLightMode(requireActivity(), true)

        rcv_alarm_list.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        adapter = AlarmAdapter(requireActivity(), this)

        rcv_alarm_list.adapter = adapter
        timeFormat.format(Date())
        calendar.firstDayOfWeek = Calendar.MONDAY

        ClickBinder.bind(iv_alarm_setting, DrawerOpenerListener(this))
        bt_alarm.onClick {
            // The visibility of the normal-type label acts as the menu's open or closed state.
            if (tv_normal_alarm_clock_type.visibility == View.VISIBLE) {
                hideAlarmTypeViews()
            } else {
                showAlarmTypeViews()
            }
        }
        iv_normal_alarm_clock_type.onClick {
            hideAlarmTypeViews()
            // Each new alarm starts from AlarmUtils.defaultAlarm(). Only its type is set before
            // the editor opens.
            selectedAlarm = AlarmUtils.defaultAlarm()
            selectedAlarm!!.type = 1
            launchEditor()
        }
        iv_interval_alarm_clock_type.onClick {
            hideAlarmTypeViews()
            selectedAlarm = AlarmUtils.defaultAlarm()
            selectedAlarm!!.type = 2
            launchEditor()
        }

        adapter?.addChildClickViewIds(R.id.faster_delete)
        adapter?.addChildClickViewIds(R.id.faster_check)
        // The position is read against alarms, which matches the adapter's order because both use
        // the list passed to setList.
        adapter?.setOnItemClickListener { _, _, position ->
            selectedAlarm = alarms[position]
            launchEditor()
        }
        // Taps on the delete and check views registered above go to this listener, not to the row
        // click.
        adapter?.setOnItemChildClickListener(AlarmItemClickListener(this))
        adapter?.setSwipeListener(object : AlarmAdapter.OnDeleteListener {
            override fun onDelete(value: Int?) {
                // Records which row the swipe opened, so onStop can close it.
                openRowId = value.toString()
            }
        })

        showGuideIfNeeded()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun showAlarmTypeViews() {
        tv_normal_alarm_clock_type.visibility = View.VISIBLE
        iv_normal_alarm_clock_type.visibility = View.VISIBLE
        tv_interval_alarm_clock_type.visibility = View.VISIBLE
        iv_interval_alarm_clock_type.visibility = View.VISIBLE

        bt_alarm.setImageDrawable(
            resources.getDrawable(R.mipmap.ic_add_alarm_close, null))
    }

    fun closeOpenRow() {
        if (!TextUtils.isEmpty(openRowId)) {
            // Runs only when a row id has been recorded. The adapter must already be built,
            // because helper is forced non-null.
            adapter?.helper!!.closeLayout(openRowId!!)
        }
    }
}
