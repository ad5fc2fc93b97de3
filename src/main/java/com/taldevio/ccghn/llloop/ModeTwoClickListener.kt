/*
 * Switches to mode two: it shows the second panel, hides the first panel and list, runs the
 * network-dependent load, stops playback and records mode 1.
 */
package com.taldevio.ccghn.llloop

import ringtone.player.store.RingtonePlayer
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

// 模式二按钮点击监听器，切换到模式二
class ModeTwoClickListener(
    private val parent: ViewInitializer,
    private val oneLabel: TextView?,
    private val twoLabel: TextView?,
    private val onePanel: View?,
    private val listView: RecyclerView?,
    private val twoPanel: View?
) : View.OnClickListener {
    
    override fun onClick(v: View?) {
        // Repeat taps in mode 1 return early, which keeps showLoadState from reloading the content
        // again.
        if (parent.activity.mode == 1) return
        
        // 切换文字颜色
        oneLabel?.setTextColor(parent.activity.resources.getColor(R.color.time_title_bg_pressed))
        twoLabel?.setTextColor(parent.activity.resources.getColor(R.color.yellow_theme))
        
        // 切换可见性
        onePanel?.visibility = View.INVISIBLE
        listView?.visibility = View.GONE
        twoPanel?.visibility = View.VISIBLE
        // Refreshes content when online and otherwise shows the retry panel, with no toast.
        parent.showLoadState()
        
        // 停止播放
        RingtonePlayer.stop()
        parent.activity.mode = 1
    }
}
