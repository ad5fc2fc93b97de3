/*
 * Shows the account and privacy settings screen: it renders login state from stored preferences,
 * keeps a stored switch flag, opens agreement pages, and runs two confirm-then-exit flows.
 * Deleting the account goes through two ConfirmDialog steps (deleteAccountDialog, then
 * logoutDialog), while revoking privacy consent uses one (revokeDialog). Both flows post
 * exitRunnable on handler with a 3000 ms delay, and its run calls clearSessionAndExit to wipe
 * stored state and close the task's activities. Login goes through LoginActivity with request code
 * 100, and onActivityResult re-renders only when the result code is 200.
 */
package com.taldevio.ccghn.dddfgg

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.taldevio.ccghn.auth.LoginActivity
import com.taldevio.ccghn.llkdfg.BaseActivity
import com.gm.alarm.cutesound.R
import com.umeng.analytics.MobclickAgent
import core.privacy.agreement.PrivacyAgreement
import common.ext.core.isLogin
import common.ext.core.maskPhone
import app.util.prefs.ActivityDispatcher.dispatch
import app.clock.core.alarm.store.AlarmUtils
import common.feature.main.data.local.CacheManager
import common.feature.main.data.local.FileCleaner
import common.feature.main.web.AgreementPage
import common.ui.dialog.ConfirmDialog
import com.widget.click.ClickBinder
import app.ring.download.DownloadDao
import core.startup.sdk.SdkInitializer
import androidx.core.app.NotificationManagerCompat
import app.util.core.PrefsUtil
import core.util.common.StatusBarHelper
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

class UserCenterActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_user_center

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Runs the delayed exitRunnable; clearSessionAndExit empties this queue before doing anything
     * else.
     */
    private var handler = Handler(Looper.getMainLooper())
    /**
     * Each dialog is created on first use and then reused, with its confirm listener set again
     * before every show.
     */
    private var logoutDialog: ConfirmDialog? = null
    private var deleteAccountDialog: ConfirmDialog? = null
    
    // 延时触发的清理任务
    private val exitRunnable = object : Runnable {
        override fun run() {
            clearSessionAndExit()
        }
    }
    private var revokeDialog: ConfirmDialog? = null
    
    /**
     * Sends an analytics event, pads the top bar for the status bar, renders the login state, then
     * binds the logout text and the avatar to the same login toggle.
     */
    override fun initView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this, "Permission_Set")
        val rl_pro_top = findViewById<RelativeLayout>(R.id.rl_pro_top)
        StatusBarHelper.setTopPadding(this, rl_pro_top)
        StatusBarHelper.setLightMode(this, true)
        updateLoginView()
        val tvLogout = findViewById<TextView>(R.id.tv_logout)
        ClickBinder.bind(tvLogout, object : ClickBinder.Callback {
            override fun onClick() {
                // When logged in, this clears the three login keys and re-renders at once, with no
                // confirmation; otherwise it opens LoginActivity with request code 100, the code
                // onActivityResult checks.
                if (isLogin()) {
                    PrefsUtil.put("is_login", false)
                    PrefsUtil.put("login_token", "")
                    PrefsUtil.put("login_phone", "")
                    updateLoginView()
                } else {
                    startActivityForResult(Intent(this@UserCenterActivity, LoginActivity::class.java), 100)
                }
            }
        })
        val icon = findViewById<ImageView>(R.id.iv_user_img)
        // The avatar does exactly what tv_logout does, so tapping it while logged in also logs
        // out.
        ClickBinder.bind(icon, object : ClickBinder.Callback {
            override fun onClick() {
                if (isLogin()) {
                    PrefsUtil.put("is_login", false)
                    PrefsUtil.put("login_token", "")
                    PrefsUtil.put("login_phone", "")
                    updateLoginView()
                } else {
                    startActivityForResult(Intent(this@UserCenterActivity, LoginActivity::class.java), 100)
                }
            }
        })
    }

    override fun initData() {
        SdkInitializer.init(application)
        val back = findViewById<ImageView>(R.id.iv_pro_back)
        back.setOnClickListener { finish() }
        val notify = findViewById<CheckBox>(R.id.cb_switch)
        // The switch state is restored from "isCheck" before the change listener is attached, so
        // setting the saved value does not write it back.
        val checked = PrefsUtil.getBoolean("isCheck")
        notify.isChecked = checked
        // This looks up the same cb_switch view as notify.
        val radioChecked = findViewById<CheckBox>(R.id.cb_switch)
        radioChecked.onCheckedChange { _, isChecked ->
            dispatch(this@UserCenterActivity) {
                PrefsUtil.put("isCheck", isChecked)
            }
        }

        val sdkListLayout = findViewById<LinearLayout>(R.id.ll_sdk)
        ClickBinder.bind(sdkListLayout, object : ClickBinder.Callback {
            override fun onClick() {
                dispatch(this@UserCenterActivity) {
                    // Opens an agreement page chosen by key, with the given title.
                    AgreementPage.show(this@UserCenterActivity, "sdk_list_agreement", "第三方SDK列表")
                }
            }
        })
        val detailLayout = findViewById<LinearLayout>(R.id.ll_detailed)
        ClickBinder.bind(detailLayout, object : ClickBinder.Callback {
            override fun onClick() {
                dispatch(this@UserCenterActivity) {
                    AgreementPage.show(this@UserCenterActivity, "detailed_list_agreement", "收集个人信息明示清单")
                }
            }
        })

        val deleteLayout = findViewById<LinearLayout>(R.id.ll_delete)
        ClickBinder.bind(deleteLayout, object : ClickBinder.Callback {
            override fun onClick() {
                dispatch(this@UserCenterActivity) {
                    if(deleteAccountDialog==null){
                        deleteAccountDialog=ConfirmDialog(this@UserCenterActivity, "注销账号", "注销账号将清除您在本应用中的全部数据，是否继续？")
                    }
                    // Confirming the first dialog only opens the second confirmation; nothing is
                    // cleared at this step.
                    deleteAccountDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                        override fun onConfirm() {
                            showLogoutDialog()
                        }
                    })
                    deleteAccountDialog!!.show()
                }
            }
        })

        val deleteUserLayout = findViewById<LinearLayout>(R.id.ll_delete_user)
        ClickBinder.bind(deleteUserLayout, object : ClickBinder.Callback {
            override fun onClick() {
                dispatch(this@UserCenterActivity) {
                    if (revokeDialog == null) {
                        revokeDialog = ConfirmDialog(this@UserCenterActivity, "撤销协议", "撤销同意隐私协议后，将清除本地数据并退出应用，确定撤销吗？")
                    }
                    revokeDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                        override fun onConfirm() {
                            Toast.makeText(this@UserCenterActivity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                            // The 3000 ms delay matches the three seconds announced in the toast;
                            // confirming twice within that time posts exitRunnable twice.
                            handler.postDelayed(exitRunnable, 3000)
                        }
                    })
                    revokeDialog!!.show()
                }
            }
        })
    }
    /**
     * Uses the same avatar image in both states, so only the tv_logout label, visibility and
     * background and the tv_phone text differ.
     */
    private fun updateLoginView() {
        if (isLogin()) {
            // 已登录：显示手机号，而不是"点击头像登录"
            val icon = findViewById<ImageView>(R.id.iv_user_img)
            icon.setImageResource(R.mipmap.ic_user_avatar)
            // 显示退出按钮
            val tvPhone = findViewById<TextView>(R.id.tv_logout)
            tvPhone.text = "退出登录"
            val tvAccount = findViewById<TextView>(R.id.tv_logout)
            tvAccount.visibility=View.VISIBLE;
            var textView_bg = findViewById<TextView>(R.id.tv_logout)
            textView_bg.setBackgroundResource(R.drawable.bg_logout)

            val phone = PrefsUtil.getString("login_phone")
            // When no phone number is stored, tv_phone keeps whatever text it already had, such as
            // the tap-avatar prompt from a previous logged-out render.
            if (!phone.isNullOrEmpty()) {
                val mobile = findViewById<TextView>(R.id.tv_phone)
                mobile.text = maskPhone(PrefsUtil.getString("login_phone"))
            }
        } else {
            // 未登录：默认文字样式
            val icon = findViewById<ImageView>(R.id.iv_user_img)
            icon.setImageResource(R.mipmap.ic_user_avatar)

            // 隐藏手机号，显示点击登录
            val tvPhone = findViewById<TextView>(R.id.tv_phone)
            tvPhone.text = "点击头像登录"
            val tvLogout = findViewById<TextView>(R.id.tv_logout)
            tvLogout.text = "登录"
            val tvAccount = findViewById<TextView>(R.id.tv_logout)
            // tv_logout gets its login label but is then hidden, so the avatar is the visible way
            // in while logged out.
            tvAccount.visibility=View.GONE;
            var textView_bg = findViewById<TextView>(R.id.tv_logout)
            textView_bg.setBackgroundResource(R.drawable.bg_login)
        }
    }
    /**
     * Second step of account deletion; confirming starts the same delayed exit as revoking
     * consent.
     */
    fun showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = ConfirmDialog(this, "再次确认", "注销后数据将无法恢复，确定注销吗？")
        }
        logoutDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                Toast.makeText(this@UserCenterActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                handler.postDelayed(exitRunnable, 3000)
            }
        })
        logoutDialog!!.show()
    }
    /**
     * Resets the permission flag, the login, config, push, alarms, downloads, notifications, cache
     * and files.
     */
    private fun clearSessionAndExit() {
        // Removing everything queued first means that, if exitRunnable was posted twice, the
        // second copy is dropped when the first runs and cleanup does not repeat after
        // finishAffinity.
        handler.removeCallbacksAndMessages(null)
        // The permission flag is stored as a Long, so it is reset with 0L rather than an Int.
        PrefsUtil.put("permission", 0L)
        PrefsUtil.put("is_login", false)
        PrefsUtil.put("login_token", "")
        PrefsUtil.put("login_phone", "")
        // Consent is switched off in PrivacyAgreement as well as through the stored preferences.
        PrivacyAgreement.setEnabled(false)
        PrefsUtil.put("push", false)
        AlarmUtils.setAlarmId(0)
        AlarmUtils.clearAlarms(0)

        // Download records are cleared through a new DownloadDao bound to this activity.
        val dao = DownloadDao(this)
        dao.clearAll()

        NotificationManagerCompat.from(this).cancelAll()
        CacheManager.clear()
        FileCleaner.clear()
        // Runs last, after all stores are cleared, and finishes this activity along with those
        // below it in the same task.
        finishAffinity()
    }
     override fun onDestroy() {
        super.onDestroy()
        // Only mainHandler is cleared here; handler's queue is emptied in clearSessionAndExit.
        mainHandler.removeCallbacksAndMessages(null)
    }
    /**
     * Re-renders only for request 100 with result 200; any exception from the super call or the
     * refresh is swallowed, leaving the previous view in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 100 && resultCode == 200) {
                updateLoginView()
            }
        } catch (ignored: Exception) {
        }
    }

}
