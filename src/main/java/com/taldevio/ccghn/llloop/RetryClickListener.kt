/*
 * Retries loading on tap and passes true, so a toast appears if the device is still offline.
 */
package com.taldevio.ccghn.llloop

import android.view.View

// 重试按钮点击监听器，用于重新加载数据
class RetryClickListener(
    private val parent: ViewInitializer
) : View.OnClickListener {
    
    override fun onClick(v: View?) {
        parent.showLoadState(true)
    }
}
