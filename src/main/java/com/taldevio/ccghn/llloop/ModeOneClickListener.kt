/*
 * Switches the popup to mode one: it recolors both labels, shows the first panel and list, hides
 * the second panel, the refresh holder and the retry panel, stops playback and records mode 0.
 */
package com.taldevio.ccghn.llloop

import ringtone.player.store.RingtonePlayer
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

// 模式一按钮点击监听器，切换到模式一
class ModeOneClickListener(
    private val parent: ViewInitializer,
    private val oneLabel: TextView?,
    private val twoLabel: TextView?,
    private val onePanel: View?,
    private val listView: RecyclerView?,
    private val twoPanel: View?
) : View.OnClickListener {
    
    override fun onClick(v: View?) {
        // A tap while already in mode 0 does nothing, so playback and views are left as they are.
        if (parent.activity.mode == 0) return
        
        // 切换文字颜色
        oneLabel?.setTextColor(parent.activity.resources.getColor(R.color.time_title_bg_pressed))
        twoLabel?.setTextColor(parent.activity.resources.getColor(R.color.yellow_theme))
        
        // 切换可见性
        onePanel?.visibility = View.VISIBLE
        listView?.visibility = View.VISIBLE
        twoPanel?.visibility = View.INVISIBLE
        // Mode one hides both the refresh holder and the retry panel, and it never calls
        // showLoadState.
        parent.activity.ringRefreshLayoutHolder?.visibility = View.GONE
        parent.activity.retryLayout?.visibility = View.GONE
        
        // 停止播放
        RingtonePlayer.stop()
        // The mode is set only after the views change, so ModeTwoClickListener's guard sees 0 on
        // its next tap.
        parent.activity.mode = 0
    }
}
