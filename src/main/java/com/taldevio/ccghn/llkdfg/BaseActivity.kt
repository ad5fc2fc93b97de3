package com.taldevio.ccghn.llkdfg

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.util.prefs.ThemeUtil

/**
 * Sets the chosen theme and the screen's layout, then lets the screen set up its views and data.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(ThemeUtil.currentTheme())
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        initData()
    }

    abstract fun getLayoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initData() {}
}
