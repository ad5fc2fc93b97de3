// Stand-in for Umeng's analytics SDK: the calls the app makes, recording nothing.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    enum class PageMode { AUTO }

    @JvmStatic
    fun onEvent(context: Context, eventId: String) {}

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {}
}
