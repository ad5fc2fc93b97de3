/*
 * Collects a feedback text and an optional contact from two fields and sends them with the
 * injected FeedbackRemoteDataSource. The request runs in a main-thread coroutine scope. A
 * Result.Success shows a toast and closes the screen. Any other result shows a failure toast and
 * keeps the input for another try. The scope is cancelled in onDestroy, so a reply that arrives
 * after the screen is gone is dropped.
 */
package com.common.ui.feedback

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.feedback.data.FeedbackRemoteDataSource
import app.feedback.data.FeedbackRequest
import com.base.util.ToastUtil
import com.gm.alarm.cutesound.R
import com.shared.model.result.Result
import com.taldevio.ccghn.llkdfg.BaseActivity
import com.widget.click.ClickBinder
import core.util.common.StatusBarHelper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The feedback screen of the more tab: the user writes a feedback and, if they like, a way to
 * reach them; it is sent to the server through the data layer.
 */
class FeedbackActivity : BaseActivity() {
    private val dataSource: FeedbackRemoteDataSource by inject()
    /**
     * MainScope runs on the main thread, so the toasts and finish in the launched block need no
     * thread switch.
     */
    private val scope = MainScope()

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this, findViewById<LinearLayout>(R.id.ll_feedback_top)!!)
        findViewById<ImageView>(R.id.iv_feedback_back)!!.setOnClickListener { finish() }
        ClickBinder.bind(findViewById<TextView>(R.id.tv_feedback_submit)!!, object : ClickBinder.Callback {
            override fun onClick() {
                val content = findViewById<EditText>(R.id.et_feedback_content)!!.text.toString().trim()
                // The text is trimmed first, so a text of only spaces counts as empty and nothing
                // is sent.
                if (content.isEmpty()) {
                    ToastUtil.show("请写下您的意见或建议")
                    return
                }
                val contact = findViewById<EditText>(R.id.et_feedback_contact)!!.text.toString().trim()
                scope.launch {
                    // The feedback type comes from the opening intent and is 0 when the intent
                    // carries none.
                    if (dataSource.feedback(FeedbackRequest(content, contact, intent.getIntExtra("feedbackType", 0))) is Result.Success) {
                        ToastUtil.show("提交成功，感谢您的反馈")
                        finish()
                    } else {
                        ToastUtil.show("提交失败，请稍后重试")
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
