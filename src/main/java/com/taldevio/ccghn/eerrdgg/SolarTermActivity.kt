/*
 * Shows one solar term's details fetched from a remote service. initData sends solarTermId, which
 * initView fills from the intent, so initView must run first or the request carries 0. initData
 * then launches a main-thread coroutine that fetches the record, checks its status text and hands
 * it to bindSolarTerm, which fills the image, name, date and optional text sections. onDestroy
 * cancels that coroutine so it doesn't keep running after the activity is gone.
 */
package com.taldevio.ccghn.eerrdgg

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.taldevio.ccghn.eerrdgg.djhhs.SolarTermDetail
import com.taldevio.ccghn.llkdfg.BaseActivity
import com.gm.alarm.cutesound.R
import app.network.data.ApiClient
import app.util.core.DateUtils
import core.util.common.StatusBarHelper
import app.util.core.PrefsUtil
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import core.util.common.LogUtil

class SolarTermActivity: BaseActivity() {

    /**
     * This is sent as "jieqiid" in initData. It is assigned only in initView, from the intent
     * extra with the same key.
     */
    var solarTermId:Int = 0
    /**
     * Holds the coroutine started by initData; it stays null until initData runs, and onDestroy
     * cancels whatever it holds.
     */
    private var job: Job? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_solar_term
    }

    override fun initData() {
        // The request carries two keys: the term id and an app key, which is read from preferences
        // each time this runs.
        val params = HashMap<String,Any>()
        params.put("jieqiid",solarTermId)
        params.put("appkey",PrefsUtil.getString("appkey"))
        // This runs on the main dispatcher because bindSolarTerm writes to views, kept in job so
        // onDestroy can cancel it. An exception from the request or from binding is caught and
        // logged here and stops the rest of the binding.
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                var data = ApiClient(2).create().getSolarTerm(params)
                // Any status other than exactly "ok" counts as failure: it is logged and no view
                // is touched, so the screen keeps its layout defaults.
                if(data.msg!="ok"){
                    LogUtil.d(data.msg)
                    return@launch
                }

                bindSolarTerm(data.result)
            }catch (e:Exception){
                LogUtil.d(e.toString())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call covers the case where initData never ran and job is still null.
        job?.cancel()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both flags are written as true each time the view is set up, before any data arrives.
        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("is_solat", true)
        val rl_top = findViewById<LinearLayout>(R.id.rl_top)
        StatusBarHelper.setTopPadding(this, rl_top)
        val intent = getIntent()
        if (intent != null) {
            // A missing extra gives 0, the same value solarTermId already holds when there is no
            // intent.
            solarTermId = intent.getIntExtra("jieqiid", 0)

        }
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        iv_back.setOnClickListener {
            finish()
        }
    }

    /**
     * Fills the screen from one record in a fixed order: image, name, date, then the three
     * optional sections. It calls findViewById, so it must run on the main thread, which the
     * coroutine in initData provides.
     */
    fun bindSolarTerm(result: SolarTermDetail) {
        // The name must match one of the twenty-four literals exactly; a trailing space or a
        // different script falls through to the else branch.
        when {
            result.name=="小寒" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_xiaohan)
            }
            result.name=="大寒" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_dahan)
            }
            result.name=="立春" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_lichun)
            }
            result.name=="雨水" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_yushui)
            }
            result.name=="惊蛰" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_jingzhe)
            }
            result.name=="春分" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_chunfen)
            }
            result.name=="清明" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_qingming)
            }
            result.name=="谷雨" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_guyu)
            }
            result.name=="立夏" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_lixia)
            }
            result.name=="小满" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_xiaoman)
            }
            result.name=="芒种" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_mangzhong)
            }
            result.name=="夏至" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_xiazhi)
            }
            result.name=="小暑" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_xiaoshu)
            }
            result.name=="大暑" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_dashu)
            }
            result.name=="立秋" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_liqiu)
            }
            result.name=="处暑" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_chushu)
            }
            result.name=="白露" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_bailu)
            }
            result.name=="秋分" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_qiufen)
            }
            result.name=="寒露" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_hanlu)
            }
            result.name=="霜降" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_shuangjiang)
            }
            result.name=="立冬" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_lidong)
            }
            result.name=="小雪" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_xiaoxue)
            }
            result.name=="大雪" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_daxue)
            }
            result.name=="冬至" -> {
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_dongzhi)
            }
            else->{
                // Any unmatched name, including an empty one, gets the same image as 小寒.
                findViewById<ImageView>(R.id.bv_solat_img).setImageResource(R.mipmap.ic_solar_xiaohan)
            }
        }
        val tv_name = findViewById<TextView>(R.id.tv_name)
        tv_name.setText(result.name)
        // The date is read as month.day; for example, "01.05" parses as January 5 and is passed on
        // with the pattern "MM-dd". The parse is lenient by default, so an out-of-range part like
        // "13.05" rolls over instead of failing.
        val sdf = SimpleDateFormat("MM.dd")
        // A ParseException is swallowed, so tv_time keeps its layout text while the sections below
        // are still bound.
        try {
            val date = sdf.parse(result.date)
            val tv_time = findViewById<TextView>(R.id.tv_time)
            tv_time.setText(DateUtils.format(date,"MM-dd"))
        } catch (e: ParseException) {

        }
        // Each of the three sections is made visible only when its text is non-null and non-empty;
        // otherwise its visibility is left as the layout set it.
        if (!result.jianjie.isNullOrEmpty()) {
            val ly_jianjie = findViewById<LinearLayout>(R.id.ly_jianjie)
            ly_jianjie.setVisibility(View.VISIBLE)
            val tv_jianjie = findViewById<TextView>(R.id.tv_jianjie)
            tv_jianjie.setText(result.jianjie)
        }
        // The youlai field goes into the views named laiyi.
        if (!result.youlai.isNullOrEmpty()) {
            val ly_laiyi = findViewById<LinearLayout>(R.id.ly_laiyi)
            ly_laiyi.setVisibility(View.VISIBLE)
            val tv_laiyi = findViewById<TextView>(R.id.tv_laiyi)
            tv_laiyi.setText(result.youlai)
        }
        if (!result.xisu.isNullOrEmpty()) {
            val ly_xisu = findViewById<LinearLayout>(R.id.ly_xisu)
            ly_xisu.setVisibility(View.VISIBLE)
            val tv_xisu = findViewById<TextView>(R.id.tv_xisu)
            tv_xisu.setText(result.xisu)
        }
    }
}
