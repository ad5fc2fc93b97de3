package com.callanix.app.page

import android.os.Bundle
import android.view.View
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.llkdfg.BaseActivity

/**
 * What to allow on the phone so that alarms ring on time.
 */
class PromptActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_prompt

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.iv_back)!!.setOnClickListener { finish() }
    }
}
