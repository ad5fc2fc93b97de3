/*
 * Toggles one weekday-style bit in the activity's days mask on each tap, then restyles the label
 * to match.
 */
package com.taldevio.ccghn.llloop

import android.view.View
import android.widget.TextView
import app.clock.core.alarm.store.AlarmUtils

// 过滤器按钮点击监听器，用于切换可选按钮的选中状态和过滤标志
class FilterClickListener(
    private val flag: Int,
    private val label: TextView,
    private val activity: AddNormalAlarmActivity,
    list: ArrayList<*>
) : View.OnClickListener {
    
    override fun onClick(v: View?) {
        // 过滤标志为负数时重置为0
        if (activity.days < 0) {
            activity.days = 0
        }
        
        // 根据当前标志判断按钮应该变为选中还是未选中状态
        val isChosen = (activity.days and flag) == 0
        
        // 更新过滤标志
        if (isChosen) {
            activity.days = AlarmUtils.orBits(activity.days, flag)
        } else {
            activity.days = AlarmUtils.orMinus(activity.days, flag)
        }
        
        // 更新按钮的背景和文字颜色
        label.background = AlarmUtils.dayBackground(activity, isChosen)
        label.setTextColor(activity.resources.getColor(
            if (isChosen) R.color.inv_text_color_choice else R.color.inv_text_color_normal
        ))
    }
}
