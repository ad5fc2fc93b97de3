package com.taldevio.ccghn.dddfgg

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.llkdfg.BaseActivity

/**
 * How to keep alarms ringing on time: the help the interval alarm's tip leads to.
 */
class AlarmHelpActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AlarmHelpActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_alarm_help

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.alarm_help_back)!!.setOnClickListener { finish() }
    }
}
