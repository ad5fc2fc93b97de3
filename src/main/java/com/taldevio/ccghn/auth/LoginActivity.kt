package com.taldevio.ccghn.auth

import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.util.core.PrefsUtil
import com.base.util.ToastUtil
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.llkdfg.BaseActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The SMS login: the phone number, "send code", the code the SMS brings, and login. A login that
 * succeeds stores the login prefs and answers 200; a failure shows the server's message.
 */
class LoginActivity : BaseActivity() {
    private val auth: SmsAuthRepository by viewModel()

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initView(savedInstanceState: Bundle?) {
        val phone = findViewById<EditText>(R.id.et_login_phone)!!
        val code = findViewById<EditText>(R.id.et_login_code)!!
        findViewById<View>(R.id.tv_send_code)!!.setOnClickListener {
            auth.getSMS(emptyMap(), phone.text.toString(), "login")
        }
        findViewById<View>(R.id.tv_login)!!.setOnClickListener {
            auth.login(emptyMap(), phone.text.toString(), code.text.toString())
        }
        auth.sendResult.observe(this) { ToastUtil.show("验证码已发送") }
        auth.errorMessage.observe(this) { ToastUtil.show(it) }
        auth.loginResult.observe(this) {
            PrefsUtil.put("is_login", true)
            PrefsUtil.put("login_token", it.token)
            PrefsUtil.put("login_phone", phone.text.toString())
            setResult(200)
            finish()
        }
    }
}
