/*
 * Binds each AlarmSettings to a swipeable row. It formats the stored minute count as HH:MM, builds
 * a repeat or interval description, styles the row by its enabled flag and shows a next-ring hint.
 * Tapping the checkbox copies the new state into the item and passes it to ToggleAlarmInterface,
 * with the days value choosing the path. Opening a row by swipe reports the item id to the
 * OnDeleteListener given through setSwipeListener.
 */
package app.adapter.item

import android.app.Activity
import android.graphics.Color
import android.widget.CheckBox
import app.R
import app.util.prefs.ActivityDispatcher
import com.chad.library.adapter.base.BaseQuickAdapter
import app.util.prefs.alarm.callback.ToggleAlarmInterface
import app.clock.core.data.store.AlarmStore
import app.clock.core.alarm.store.AlarmUtils
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.taldevio.ccghn.llloop.nmnmkj.AlarmSettings

class AlarmAdapter(val activity: Activity, val toggleAlarmInterface: ToggleAlarmInterface) : BaseQuickAdapter<AlarmSettings, BaseViewHolder>(R.layout.alarm_item) {

    /**
     * bind is keyed by the item id as a string, so the helper tracks each row's open or closed
     * state by alarm rather than by recycled view.
     */
    val helper: ViewBinderHelper = ViewBinderHelper()
    /**
     * Stays null until setSwipeListener is called; the safe call in onOpened makes swipes before
     * then do nothing.
     */
    private var swipeListener: OnDeleteListener? = null

    init {
        helper.setEditable(true)
    }

    fun setSwipeListener(swipeListener: OnDeleteListener) {
        this.swipeListener = swipeListener
    }

    interface OnDeleteListener {
        fun onDelete(id: Int?)
    }

    override fun convert(holder: BaseViewHolder, item: AlarmSettings) {
        val layout = holder.getView<SwipeRevealLayout>(R.id.layout)
        helper.bind(layout, item.id.toString())
        holder.setText(R.id.edit_name, item.label)

        // Minutes become seconds and back, and hours wrap at 24: 1530 minutes gives 91800 s, mm =
        // 1530 % 60 = 30, hh = 25 % 24 = 1, shown as 01:30.
        val seconds = item.timeInMinutes * 60
        val mm = (seconds / 60) % 60
        val hh = (seconds / 3600) % 24
        val timeString = String.format("%02d:%02d", hh, mm)
        holder.setText(R.id.alarm_time, timeString)

        if (item.type == 1) {
            holder.setText(R.id.text_info, AlarmUtils.repeatDescription(item.days))
        } else {
            // Only when all four delay fields are zero or negative is the row labelled one-shot;
            // otherwise each positive field adds its unit, so day 2 and minutes 15 give 间隔2天15分.
            if (item.delayTimeMonth <= 0 && item.delayTimeDay <= 0 && item.delayTimeHour <= 0 && item.delayTimeMinutes <= 0) {
                holder.setText(R.id.text_info, "一次闹钟")
            } else {
                var delayString = "间隔" + if (item.delayTimeMonth > 0) item.delayTimeMonth.toString() + "月" else ""
                delayString += if (item.delayTimeDay > 0) item.delayTimeDay.toString() + "天" else ""
                delayString += if (item.delayTimeHour > 0) item.delayTimeHour.toString() + "时" else ""
                delayString += if (item.delayTimeMinutes > 0) item.delayTimeMinutes.toString() + "分" else ""
                holder.setText(R.id.text_info, delayString)
            }
        }

        if (item.isEnabled) {
            holder.setTextColor(R.id.alarm_time, Color.parseColor("#F38676"))
            holder.setTextColor(R.id.edit_name, Color.parseColor("#999999"))
            holder.setTextColor(R.id.text_info, Color.parseColor("#999999"))
            holder.setTextColor(R.id.text_hint, Color.parseColor("#999999"))
            holder.setTextColor(R.id.textd, Color.parseColor("#B3B3B3"))
            holder.setBackgroundResource(R.id.textd, R.drawable.alarm_info_background)
            // Both type 1 branches show the hint; only a one-shot alarm (days -1) whose minute of
            // day is not after the current one gets the already-rung text instead of a countdown.
            if (item.type == 1) {
                if (item.days == -1) {
                    // 一次性闹钟：时间已过则显示已响铃，否则显示倒计时
                    if (item.timeInMinutes <= AlarmUtils.currentMinuteOfDay()) {
                        holder.setVisible(R.id.text_hint, true)
                        holder.setText(R.id.text_hint, "已经响铃")
                    } else {
                        holder.setVisible(R.id.text_hint, true)
                        holder.setText(R.id.text_hint, AlarmUtils.nextRingText(item) + "后响铃")
                    }
                } else {
                    holder.setVisible(R.id.text_hint, true)
                    holder.setText(R.id.text_hint, AlarmUtils.nextRingText(item) + "后响铃")
                }
            } else {
                // Rows of other types with no positive delay field get no hint; the rest take the
                // countdown from updateCommemorationAlarm with false.
                if (item.delayTimeMonth <= 0 && item.delayTimeDay <= 0 && item.delayTimeHour <= 0 && item.delayTimeMinutes <= 0) {
                    holder.setVisible(R.id.text_hint, false)
                } else {
                    holder.setVisible(R.id.text_hint, true)
                    holder.setText(R.id.text_hint, AlarmUtils.updateCommemorationAlarm(item, false) + "后响铃")
                }
            }
        } else {
            holder.setTextColor(R.id.alarm_time, Color.parseColor("#99F38676"))
            holder.setTextColor(R.id.edit_name, Color.parseColor("#99999999"))
            holder.setTextColor(R.id.text_info, Color.parseColor("#99999999"))
            // Each branch sets the hint's visibility explicitly because a recycled holder keeps
            // whatever the previous item set.
            holder.setVisible(R.id.text_hint, false)
            holder.setTextColor(R.id.textd, Color.parseColor("#99999999"))
            holder.setBackgroundResource(R.id.textd, R.drawable.alarm_info_off_background)
        }

        val alarmEnableCheckBox = holder.getView<CheckBox>(R.id.chk_enable_alarm)
        // This is set before the listener is attached, and the listener is a click listener, so
        // setting isChecked here does not fire it.
        alarmEnableCheckBox.isChecked = item.isEnabled
        alarmEnableCheckBox.setOnClickListener {
            ActivityDispatcher.dispatch(activity) {
                // Requests a rebind of all rows before isEnabled is copied from the checkbox.
                notifyDataSetChanged()
                item.isEnabled = alarmEnableCheckBox.isChecked
                // A days value above zero marks a repeating alarm; it is toggled without being
                // stored here.
                if (item.days > 0) {
                    // 重复闹钟
                    toggleAlarmInterface.toggle(item)
                } else if (item.days == -1) {
                    // 时间已过的一次性闹钟改为 -2
                    if (item.timeInMinutes <= AlarmUtils.currentMinuteOfDay()) {
                        // The new value is set before updateAlarm and toggle, so both see it.
                        item.days = -2
                    }
                    // Storing happens before toggle, so the saved record carries the new enabled
                    // flag and any days change.
                    AlarmStore.updateAlarm(item)
                    toggleAlarmInterface.toggle(item)
                } else if (item.days == -2) {
                    toggleAlarmInterface.toggle(item)
                } else {
                    // For any other days value, checking is reverted to unchecked, in the item
                    // too, and toggle is not called; only unchecking reaches toggle.
                    if (alarmEnableCheckBox.isChecked) {
                        alarmEnableCheckBox.isChecked = false
                        item.isEnabled = false
                    } else {
                        toggleAlarmInterface.toggle(item)
                    }
                }
            }
        }
        layout.setSwipeListener(object : SwipeRevealLayout.SwipeListener {
            override fun onOpened(view: SwipeRevealLayout) {
                // Fully opening a row reports the item id for deletion; onClosed and onSlide do
                // nothing.
                swipeListener?.onDelete(item.id)
            }

            override fun onClosed(view: SwipeRevealLayout) {
            }

            override fun onSlide(view: SwipeRevealLayout, slideOffset: Float) {
            }
        })
    }
}
