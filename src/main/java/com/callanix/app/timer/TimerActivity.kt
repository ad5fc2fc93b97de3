/*
 * Runs a countdown timer screen. A circular picker shows and sets the duration, and each drag is
 * saved through AlarmUtils.setTimerSeconds. Timer progress arrives as TimerState events on the
 * default EventBus, and each one redraws the minutes and seconds and switches which button row is
 * shown. User actions go the other way: toggle and stopTimer read AlarmUtils.timerState and post
 * Start, Pause or Idle events. A popup lists saved timer presets from TimerStore. The bus
 * registration made in initView is paired with the unregister in onDestroy.
 */
package com.callanix.app.timer

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalritia.bbnnh.widget.CirclePicker
import com.taldevio.ccghn.llkdfg.BaseActivity
import com.taldevio.ccghn.timer.event.DescendingIdComparator
import com.taldevio.ccghn.timer.event.TimerItem
import com.taldevio.ccghn.timer.event.TimerState
import com.gm.alarm.cutesound.R
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ringtone.player.popup.LayoutPopup
import app.adapter.item.LabelAdapter
import app.clock.core.data.store.TimeConverter
import app.clock.core.data.store.TimerStore
import app.clock.core.alarm.store.AlarmUtils
import com.widget.click.ClickBinder
import core.util.common.DimensionUtil
import core.util.common.StatusBarHelper
import com.taldevio.ccghn.rruugjjs.*
import core.timer.background.TimerRefreshEvent
import alarm.ui.settings.menu.OnTimerChangeListener

class TimerActivity : BaseActivity() {

    /**
     * Lazily created map from view id to view, filled by findViewCached.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Returns the cached view for id, or looks it up and stores it. A null lookup is not stored,
     * so a missing id is searched again on every call.
     */
    private fun findViewCached(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return cache[id] ?: findViewById<View>(id)?.also { cache[id] = it }
    }

    override fun getLayoutId(): Int = R.layout.timerhome

    /**
     * Last minutes and seconds parsed by updateTime from the picker angle.
     */
    var minutes = 0
    var seconds = 0
    var popupWindow: LayoutPopup? = null
    private var editButton: TextView? = null
    private var listAdapter: LabelAdapter? = null
    /**
     * Label typed into et_name; only non-empty text replaces it.
     */
    var name: String = ""


    var selectable = true
    /**
     * Preset entries shown in the popup list, rebuilt by refreshRecords.
     */
    var records = ArrayList<TimerItem>()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Idle) {
        setTimeDisplay(0, 0)
        updateButtons(state)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Running) {
        // Splits the remaining tick count into minutes and seconds, e.g. tick 125 gives 2 and 5.
        val min = state.tick / 60
        val sec = state.tick % 60
        setTimeDisplay(min, sec)
        updateButtons(state)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Paused) {
        val min = state.tick / 60
        val sec = state.tick % 60
        setTimeDisplay(min, sec)
        updateButtons(state)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Finish) {
        setTimeDisplay(0, 0)
        updateButtons(state)
        // Re-posts completion as TimerState.Finished for other subscribers; updateButtons treats
        // Finish and Finished alike.
        EventBus.getDefault().post(TimerState.Finished)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerRefreshEvent) = initData()

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * True means the next tap on the edit button turns edit mode on; refreshRecords resets it to
     * true whenever the list is non-empty.
     */
    private var editing = true
    private fun initPopup() {
        popupWindow = LayoutPopup(this@TimerActivity, object : LayoutPopup.ViewCallback {
            override fun onViewInflated(view: View) {
                val rvList = view?.findViewById<RecyclerView>(R.id.rv_list)
                editButton = view?.findViewById(R.id.tv_edit)
                // Four-column grid with vertical scrolling switched off, so every preset must fit
                // in the popup's own height.
                rvList?.layoutManager = object : GridLayoutManager(this@TimerActivity, 4, VERTICAL, false) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                listAdapter = LabelAdapter()
                rvList?.adapter = listAdapter
                // Flips the adapter between editable and normal and swaps the button text to
                // match, then inverts the flag.
                editButton?.setOnClickListener {
                    if (editing) {
                        editButton?.text = "取消"
                        listAdapter?.isEditable = true
                    } else {
                        editButton?.text = "编辑"
                        listAdapter?.isEditable = false
                    }
                    editing = !editing
                }
                refreshRecords()
            }
        }, R.layout.timerbtmz)
    }

    /**
     * The picker keeps only the first listener it is given, which hears each later call's time too.
     */
    fun setTimeDisplay(minutes: Int, seconds: Int) {


        // Converts the time to a picker angle; updateTime does the reverse through
        // formatCountdown.
        val angle = TimeConverter.minutesToAngle(minutes, seconds)

        (findViewCached(R.id.timer) as CirclePicker).setInitialTime(angle)
        (findViewCached(R.id.timer) as CirclePicker).setOnTimerChangeListener(object : OnTimerChangeListener {
            override fun onTimerChangeEnd() {
            }

            override fun onTimerInitialized(time: Float) {
                updateTime(time)
            }

            override fun onTimerChanged(time: Float) {
                updateTime(time, false)
            }
        })
    }

    /**
     * Maps the timer state to the controls. Idle, Finish and Finished show the start row and allow
     * dragging the picker. Running shows pause and stop, and Paused shows continue and stop, with
     * dragging blocked in both. Any other state leaves the views as they are.
     */
    fun updateButtons(state: TimerState) {
        if (state is TimerState.Idle || state is TimerState.Finish || state is TimerState.Finished) {
            (findViewCached(R.id.ll_selected_time) as LinearLayout).isEnabled = true
            (findViewCached(R.id.ll_start) as LinearLayout).visibility = View.VISIBLE
            (findViewCached(R.id.ll_stop) as LinearLayout).visibility = View.GONE
            (findViewCached(R.id.timer) as CirclePicker).setScrollBtn(true)
        } else if (state is TimerState.Running) {
            (findViewCached(R.id.ll_selected_time) as LinearLayout).isEnabled = false
            (findViewCached(R.id.ll_start) as LinearLayout).visibility = View.GONE
            (findViewCached(R.id.ll_stop) as LinearLayout).visibility = View.VISIBLE
            (findViewCached(R.id.bt_pause) as TextView).visibility = View.VISIBLE;
            (findViewCached(R.id.bt_continue) as TextView).visibility = View.GONE;
            (findViewCached(R.id.bt_stop) as TextView).visibility = View.VISIBLE;
            (findViewCached(R.id.timer) as CirclePicker).setScrollBtn(false)
        } else if (state is TimerState.Paused) {
            (findViewCached(R.id.ll_selected_time) as LinearLayout).isEnabled = false
            (findViewCached(R.id.ll_start) as LinearLayout).visibility = View.GONE
            (findViewCached(R.id.ll_stop) as LinearLayout).visibility = View.VISIBLE
            (findViewCached(R.id.bt_pause) as TextView).visibility = View.GONE;
            (findViewCached(R.id.bt_continue) as TextView).visibility = View.VISIBLE;
            (findViewCached(R.id.bt_stop) as TextView).visibility = View.VISIBLE;
            (findViewCached(R.id.timer) as CirclePicker).setScrollBtn(false)
        }
    }

    /**
     * Turns a picker angle into minutes and seconds, shows them zero-padded and stores the total.
     * When _seconds is false, seconds are forced to 0. For example "07:30" then gives 7, 0 and
     * stores 420.
     */
    fun updateTime(deg: Float, _seconds: Boolean = true) {


        // Expects formatCountdown to return "m:s" text; a missing second part would make arr[1]
        // throw when _seconds is true.
        val arr = TimeConverter.formatCountdown(deg).split(":")
        minutes = arr[0].toInt();
        seconds = if (_seconds) arr[1].toInt() else 0;
        (findViewCached(R.id.tv_minute) as TextView).text = if (minutes < 10) "0$minutes" else minutes.toString()

        if (_seconds)
            (findViewCached(R.id.tv_secounds) as TextView).text = if (seconds < 10) "0$seconds" else seconds.toString()
        else
            (findViewCached(R.id.tv_secounds) as TextView).text = "00"

        AlarmUtils.setTimerSeconds((minutes * 60) + seconds)
    }

    /**
     * Restores the display from the stored total, e.g. 1800 gives 30:00, and the buttons from the
     * stored state.
     */
    override fun initData() {
        val total = AlarmUtils.getTimerSeconds()
        setTimeDisplay(total / 60, total % 60)
        updateButtons(AlarmUtils.timerState)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Reports an analytics event to MobclickAgent with the id "YOUAYX".
        MobclickAgent.onEvent(this, "YOUAYX")

        StatusBarHelper.setTopPadding(this, findViewCached(R.id.rl_top) as RelativeLayout)
        StatusBarHelper.setLightMode(this, true)



        (findViewCached(R.id.tv_title) as TextView).text = "计时器"

        // Registers for the TimerState and TimerRefreshEvent handlers; onDestroy unregisters.
        EventBus.getDefault().register(this)


        // If the timer was flagged as ended, resets the stored state to Idle and the seconds to 0,
        // then clears the flag so this happens once.
        if (AlarmUtils.isTimerEnd()) {
            AlarmUtils.setTimerState(TimerState.Idle)
            AlarmUtils.setTimerSeconds(0)
            AlarmUtils.setTimerEnd(false)
        }
        (findViewCached(R.id.iv_back) as ImageView).setOnClickListener {
            finish()
        }


        // The listener classes receive this activity, so they can call its public methods such as
        // toggle, stopTimer and showPopup.
        ClickBinder.bind(findViewCached(R.id.tv_click_zdy) as TextView, HideCustomTimerClickListener(this))
        ClickBinder.bind(findViewCached(R.id.tv_click_bj) as TextView, AddTimerCallback(this))


        (findViewCached(R.id.bt_zdy_cancel) as TextView).setOnClickListener(HideCustomTimerClickListener(this))
        (findViewCached(R.id.tv_zdy_select) as TextView).setOnClickListener(SaveCustomTimerClickListener(this))

        ClickBinder.bind(findViewCached(R.id.ll_selected_time) as LinearLayout, SelectedTimeClickListener(this))

        ClickBinder.bind(findViewCached(R.id.bt_start) as TextView, StartClickListener(this))
        ClickBinder.bind(findViewCached(R.id.bt_zdy_start) as TextView, CustomStartClickListener(this))

        ClickBinder.bind(findViewCached(R.id.bt_pause) as TextView, PauseClickListener(this))
        // Continue is bound to the same listener type as start.
        ClickBinder.bind(findViewCached(R.id.bt_continue) as TextView, StartClickListener(this))
        ClickBinder.bind(findViewCached(R.id.bt_stop) as TextView, StopClickListener(this))

        (findViewCached(R.id.et_name) as EditText).addTextChangedListener(object : TextWatcher {
            // Empty text is ignored, so clearing the field keeps the previous name.
            override fun afterTextChanged(s: Editable?) {
                if ((s?.length ?: 0) > 0) {
                    name = s.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                       count: Int) {

            }
        })

        // The popup views and adapter are only available after the popup's onViewInflated callback
        // runs, which calls refreshRecords.
        initPopup()
    }

    /**
     * Idle or Finished posts Start with the stored duration. Paused posts Start from the paused
     * tick, which resumes it. Running posts Pause with the current tick. Any other state posts
     * nothing.
     */
    fun toggle() {
        val currentState = AlarmUtils.timerState

        if (currentState is TimerState.Idle) {
            val defaultTick = AlarmUtils.getTimerSeconds()
            EventBus.getDefault().post(TimerState.Start(defaultTick))
        } else if (currentState is TimerState.Paused) {
            EventBus.getDefault().post(TimerState.Start(currentState.tick))
        } else if (currentState is TimerState.Running) {
            EventBus.getDefault().post(TimerState.Pause(currentState.tick))
        } else if (currentState is TimerState.Finished) {
            val defaultTick = AlarmUtils.getTimerSeconds()
            EventBus.getDefault().post(TimerState.Start(defaultTick))
        }

    }

    fun stopTimer() {
        // Posting Idle drives the Idle handler, which zeroes the display; notification id 9999 is
        // cancelled alongside.
        EventBus.getDefault().post(TimerState.Idle)
        AlarmUtils.cancelNotification(9999)
    }


    fun refreshRecords() {
        // Re-adds the preset entries with ids 1 and 2 (1800 seconds each) when they are missing
        // and their AlarmUtils flag is not set.
        if (TimerStore.findTimer(1) == null && !AlarmUtils.isTimerDeleteRead()) {
            TimerStore.addTimer(TimerItem(1, "阅读", 1800))
        }
        if (TimerStore.findTimer(2) == null && !AlarmUtils.isTimerDeleteRun()) {
            TimerStore.addTimer(TimerItem(2, "跑步", 1800))
        }
        records.clear()
        val all = TimerStore.loadTimers()
        // keep only the last 16 entries
        if (all.size > 16) {
            records.addAll(all.subList(all.size - 16, all.size))
        } else {
            // Here records becomes the very list returned by loadTimers, so the later sort
            // reorders that list itself.
            records = all
        }

        // An empty list hides the edit button; otherwise the popup leaves edit mode.
        if (records.size == 0) {
            editButton?.visibility = View.GONE
        } else {
            editButton?.visibility = View.VISIBLE
            editButton?.text = "编辑"
            listAdapter?.isEditable = false
            editing = true
        }
        // Sorts by DescendingIdComparator and hands the list to the adapter, then re-attaches the
        // item click and list callbacks on every refresh.
        records.sortWith(DescendingIdComparator())
        listAdapter?.setNewInstance(records)
        listAdapter?.notifyDataSetChanged()
        listAdapter?.setOnItemClickListener(TimerItemClickListener(this))
        listAdapter?.listener = TimerListCallback(this)
    }

    /**
     * Dismisses the activity's popupWindow and shows arg centred above ll_start, lifted by arg's
     * height plus 158dp. For example, ll_start at x 100 with width 200 and a popup width of 300
     * gives x = 100 + 100 − 150 = 50.
     */
    fun showPopup(arg: LayoutPopup?) {
        popupWindow?.dismiss()
        val locations = IntArray(2)
        (findViewCached(R.id.ll_start) as LinearLayout).getLocationOnScreen(locations)
        arg?.showAtLocation((findViewCached(R.id.ll_start) as LinearLayout), Gravity.NO_GRAVITY, locations[0] + (findViewCached(R.id.ll_start) as LinearLayout).width / 2 - arg.width / 2, locations[1] - arg.height - DimensionUtil.dp(158f))
    }

}
