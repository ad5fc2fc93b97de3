/*
 * Wires up the popup's inflated layout: it stores shared views and adapters on the activity,
 * builds both vertical lists, attaches the mode, retry and refresh listeners, and then asks the
 * activity to show its delayed popup. Every listener calls back through this object's activity
 * property or showLoadState. showLoadState switches between the refresh holder and the retry panel
 * depending on network availability. onViewInflated must run before any listener fires, because
 * those handlers read views that it assigns to the activity.
 */
package com.taldevio.ccghn.llloop

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.item.SelectableAdapter
import app.adapter.item.SongAdapter
import app.net.util.NetworkUtil
import ringtone.player.popup.LayoutPopup.ViewCallback

// 视图初始化器，负责查找和初始化所有UI组件
class ViewInitializer(val activity: AddNormalAlarmActivity) : ViewCallback {
    
    // 视图创建完成回调
    override fun onViewInflated(view: View) {
        // 查找各个视图组件
        val modeOnePanel = view?.findViewById<LinearLayout>(R.id.mode_one_panel)
        val modeOneLabel = view?.findViewById<TextView>(R.id.mode_one_label)
        val onePanel = view?.findViewById<View>(R.id.one)
        val modeTwoPanel = view?.findViewById<LinearLayout>(R.id.mode_two_panel)
        val modeTwoLabel = view?.findViewById<TextView>(R.id.mode_two_label)
        val twoPanel = view?.findViewById<View>(R.id.two)
        val onlineRingList = view?.findViewById<RecyclerView>(R.id.onlineRingList)
        // Stored on the activity rather than kept local, because the listeners and showLoadState
        // change its visibility later.
        activity.ringRefreshLayoutHolder = view?.findViewById(R.id.rl_ring_refresh_layout_holder)
        val songList = view?.findViewById<RecyclerView>(R.id.songList)
        activity.emptyLayout = view?.findViewById(R.id.empty_layout)
        activity.errorText = view?.findViewById(R.id.error_text)
        activity.retryLayout = view?.findViewById(R.id.retry_layout)
        val retryText = view?.findViewById<TextView>(R.id.retry_text)
        val sleepDetector = view?.findViewById<RelativeLayout>(R.id.smart_sleep_progress)
        
        // 初始化第一个列表RecyclerView
        onlineRingList?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        activity.selectableAdapter = SelectableAdapter()
        onlineRingList?.adapter = activity.selectableAdapter
        
        // 初始化第二个列表RecyclerView
        songList?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        activity.songAdapter = SongAdapter()
        songList?.adapter = activity.songAdapter
        
        // 设置各种点击监听器
        modeOnePanel?.setOnClickListener(ModeOneClickListener(this, modeOneLabel, modeTwoLabel, onePanel, onlineRingList, twoPanel))
        retryText?.setOnClickListener(RetryClickListener(this))
        // The labels are passed in swapped order here, so ModeTwoClickListener's first-label color
        // is applied to the mode two label.
        modeTwoPanel?.setOnClickListener(ModeTwoClickListener(this, modeTwoLabel, modeOneLabel, onePanel, onlineRingList, twoPanel))
        activity.ringRefreshLayoutHolder?.setOnRefreshLoadMoreListener(RefreshListener(this))
        
        // Runs only after every listener is attached, so the popup shown is already interactive.
        activity.invokeShowDelayPopup()
    }
    
    // 根据网络状态显示刷新列表或错误提示
    fun showLoadState(showToast: Boolean? = false) {
        // Each call rechecks the network, so a retry succeeds as soon as a connection returns.
        if (NetworkUtil.isNetworkAvailable()) {
            // 有网络：显示刷新列表并刷新内容
            activity.ringRefreshLayoutHolder?.visibility = View.VISIBLE
            activity.retryLayout?.visibility = View.GONE
            activity.refreshContent()
        } else {
            // 无网络：显示错误提示
            activity.ringRefreshLayoutHolder?.visibility = View.GONE
            activity.retryLayout?.visibility = View.VISIBLE
            // showToast defaults to false, and only RetryClickListener passes true, so the mode
            // and refresh paths stay silent when offline.
            if (showToast!!) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
