/*
 * Builds the bottom tab bar and the drawer menu from two lists of pairs, and swaps fragments when
 * a tab is clicked. Each tab pairs a label with a factory, so showTab makes a new fragment on
 * every switch and replaces whatever the container holds. Each drawer row pairs a named icon with
 * an activity class; a click closes the drawer and starts that class. The tab to show comes from
 * the "open_tab" extra in both initView and onNewIntent. The guide screen opens only while the
 * "guide_shown" pref is unset.
 */
package com.taldevio.ccghn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.item.NavAdapter
import app.clock.ui.alarm.AlarmListFragment
import app.ui.main.fragment.SolarTermListFragment
import app.ui.main.fragment.more.MoreFragment
import app.util.core.PrefsUtil
import com.callanix.app.guide.GuideActivity
import com.callanix.app.timer.TimerActivity
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.dddfgg.UserCenterActivity
import com.taldevio.ccghn.llkdfg.BaseActivity
import com.taldevio.ccghn.llloop.nmnmkj.NamedResource
import com.taldevio.ccghn.llllff.ggghjh.YOUAST

/**
 * The main screen: the tabs along the bottom and, in the drawer, the screens that no tab opens.
 * The extra "open_tab" picks the tab to show, counting from 1.
 */
class MainActivity : BaseActivity() {
    private lateinit var drawer: DrawerLayout
    /**
     * These are factories, not fragments, because the alarm tab needs drawer, which exists only
     * once initView has found it.
     */
    private lateinit var tabs: List<Pair<String, () -> Fragment>>
    private val menu = listOf<Pair<NamedResource, Class<out Activity>>>(
        NamedResource("计时器", R.mipmap.ic_menu_timer) to TimerActivity::class.java,
        NamedResource("个人中心", R.mipmap.ic_menu_user) to UserCenterActivity::class.java,
        NamedResource("拍照翻译", R.mipmap.ic_menu_photo_translate) to YOUAST::class.java
    )

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        drawer = findViewById(R.id.drawer_layout)!!
        tabs = listOf(
            "闹钟" to { AlarmListFragment.newInstance(drawer) },
            "节气" to { SolarTermListFragment() },
            "更多" to { MoreFragment() }
        )
        val bar = findViewById<LinearLayout>(R.id.ll_tabs)!!
        tabs.forEachIndexed { index, tab ->
            val view = TextView(this)
            view.text = tab.first
            view.gravity = Gravity.CENTER
            view.setOnClickListener { showTab(index) }
            // Width 0 with weight 1 splits the bar evenly, so with three tabs each one takes a
            // third.
            bar.addView(view, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
        val adapter = NavAdapter()
        adapter.setList(menu.map { it.first })
        adapter.setOnItemClickListener { _, _, position ->
            drawer.closeDrawers()
            // position indexes menu directly, which holds because the adapter's list is menu
            // mapped in the same order.
            startActivity(Intent(this, menu[position].second))
        }
        val list = findViewById<RecyclerView>(R.id.rv_menu)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // The extra counts from 1: with no extra the default 1 gives index 0, the alarm tab.
        showTab(intent.getIntExtra("open_tab", 1) - 1)
        if (!PrefsUtil.getBoolean("guide_shown")) startActivity(Intent(this, GuideActivity::class.java))
        // The flag is set after the check, so the guide is started only on a launch that found it
        // unset.
        PrefsUtil.put("guide_shown", true)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        showTab(intent.getIntExtra("open_tab", 1) - 1)
    }

    private fun showTab(index: Int) {
        // An index out of range, such as from an "open_tab" of 0 or 4, is ignored and nothing
        // changes.
        if (index !in tabs.indices) return
        val bar = findViewById<LinearLayout>(R.id.ll_tabs)!!
        for (i in tabs.indices) {
            (bar.getChildAt(i) as TextView).setTextColor(
                ContextCompat.getColor(this, if (i == index) R.color.colorPrimary else R.color.day_text_unselected)
            )
        }
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, tabs[index].second()).commit()
    }
}
