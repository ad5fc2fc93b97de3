/*
 * Links the refresh layout's pull gestures to ViewInitializer.showLoadState and adjusts the
 * activity's selectedRingPosition before each load.
 */
package com.taldevio.ccghn.llloop

import ringtone.player.store.RingtonePlayer
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout

// 下拉刷新和上拉加载监听器
class RefreshListener(
    private val parent: ViewInitializer
) : OnRefreshLoadMoreListener {
    
    // 下拉刷新回调
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A pull to refresh restarts from position 0 and pauses any ringtone that is playing.
        parent.activity.selectedRingPosition = 0
        if (RingtonePlayer.isPlaying()) {
            RingtonePlayer.pausePlayback()
        }
        parent.showLoadState()
    }
    
    // 上拉加载更多回调
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Each load-more advances the position by one before reloading.
        parent.activity.selectedRingPosition++
        parent.showLoadState()
    }
}
