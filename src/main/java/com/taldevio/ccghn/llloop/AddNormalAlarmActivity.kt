package com.taldevio.ccghn.llloop

import android.app.Activity
import android.content.Intent
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.llkdfg.BaseActivity
import com.taldevio.ccghn.llloop.nmnmkj.AlarmSettings
import ringtone.player.callback.StringCallback

/**
 * The normal (weekly) alarm's editor.
 */
class AddNormalAlarmActivity : BaseActivity() {

    companion object launcher {
        lateinit var alarm: AlarmSettings
        private var callback: StringCallback? = null

        /**
         * The caller's AlarmSettings object is edited in place.
         */
        fun launch(activity: Activity, alarm: AlarmSettings, callback: StringCallback?) {
            this.alarm = alarm
            this.callback = callback
            activity.startActivity(Intent(activity, AddNormalAlarmActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_add_normal_alarm
}
