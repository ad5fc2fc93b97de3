/*
 * Shows an introduction screen for one photo feature, chosen by an integer contentType read from
 * the launching Intent. initView sets a title, a message and a Lottie preview for that value, and
 * binds the back and use buttons. Pressing use runs checkPermissions, which either goes straight
 * to YOUAST with the same contentType or first goes through PermissionDialog or
 * PermissionTipDialog, depending on stored preference flags. The contentType field is the state
 * shared between initView and openContentActivity, so it is read from the Intent before any click
 * can start the next screen.
 */
package com.taldevio.ccghn.llllff.cartoon

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.prefs.ActivityDispatcher
import app.dialog.core.PermissionDialog
import app.permission.core.PermissionRequester
import app.ui.dialog.PermissionTipDialog
import com.widget.click.ClickBinder
import app.util.core.PermissionChecker
import app.util.core.PermissionUtil
import app.util.core.PrefsUtil
import core.util.common.StatusBarHelper
import com.airbnb.lottie.LottieAnimationView
import com.taldevio.ccghn.llkdfg.BaseActivity
import com.taldevio.ccghn.llllff.ggghjh.YOUAST
import com.gm.alarm.cutesound.R

class YOUATA : BaseActivity() {
    /**
     * A new dialog is built on every showStorageDialog call and overwrites this reference, unlike
     * permissionDialog, which is reused.
     */
    private var storageDialog: PermissionTipDialog? = null
    /**
     * Created lazily on the first showPermissionDialog call and kept for later calls; its callback
     * is set again each time it is shown.
     */
    private var permissionDialog: PermissionDialog? = null
    /**
     * Feature code read from the Intent extra of the same name in initView and passed unchanged to
     * YOUAST; it stays 1 when the extra is missing.
     */
    private var contentType: Int = 1
    /**
     * Requested together as one batch in showPermissionDialog, and checked as a set by
     * PermissionUtil.isGranted; callers reach it through getStoragePermissions.
     */
    private val storagePermissions: Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    // Opens the feature when storage access is already granted, otherwise asks for it first.
    @SuppressLint("CheckResult")
    private fun checkPermissions() {
        val checker = PermissionChecker(this, 2)
        if (checker.isGranted()) {
            openContentActivity()
        } else if (!PrefsUtil.getBoolean("isFirstStorage")) {
            showPermissionDialog()
        } else {
            showStorageDialog()
        }
    }


    /**
     * The layout has to contain every view id looked up in initView and in the lifecycle methods,
     * because the findViewById results are used directly without null checks.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_photo_tools
    }


    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this, findViewById<LinearLayout>(R.id.ll_functional_display_all))
        val intent = getIntent()
        if (intent != null) {
            // Set here, before the buttons are bound, so openContentActivity always sees the value
            // taken from this Intent.
            contentType = intent.getIntExtra("contentType", 1)
            // Title, description and preview animation of the selected feature.
            when (contentType) {
                // Every branch follows the same steps: title, message, the image folder, then the
                // animation JSON and playback. The image folder is set before the JSON is loaded
                // so the Lottie view can find the frames the JSON refers to. Any code not listed,
                // including the default 1, matches no branch, and these views keep whatever the
                // layout gives them.
                9 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "希区柯克"
                    findViewById<TextView>(R.id.functional_display_message).text = ""
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_xqkk/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_xqkk/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                10 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "图片流动"
                    findViewById<TextView>(R.id.functional_display_message).text = "让图片动起来，焕发自然活力"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_tpld/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_tpld/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                11 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "漫画脸"
                    findViewById<TextView>(R.id.functional_display_message).text = "一键生成专属你的漫画神颜"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_mhl/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_mhl/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                12 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "老照片修复"
                    findViewById<TextView>(R.id.functional_display_message).text = "无损修复高清画质，还原你记忆中的色彩"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_lzp/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_lzp/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                13 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "智能变美"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能匹配美颜数值，质感人像一键get"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_znbm/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_znbm/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                14 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像年龄变换"
                    findViewById<TextView>(R.id.functional_display_message).text =
                        "时光穿梭机，搭乘AI算法遇见不同时期的你"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_nlbh/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_nlbh/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                15 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "活照片"
                    findViewById<TextView>(R.id.functional_display_message).text =
                        "智能图片插帧功能，让你的图片“动”起来"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_hzp/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_hzp/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                16 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像抠图"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能抠图，发丝级细节处理"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_rxkt/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_rxkt/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                17 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像融合"
                    findViewById<TextView>(R.id.functional_display_message).text = "趣味玩法 秒变人脸"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_rxrh/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_rxrh/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                18 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "百变发型"
                    findViewById<TextView>(R.id.functional_display_message).text = "百变造型，超多发型随心换！"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_bbfx/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_bbfx/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                22 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像特效"
                    findViewById<TextView>(R.id.functional_display_message).text = ""
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_rxtx/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_rxtx/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                23 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "图片超分辨率"
                    findViewById<TextView>(R.id.functional_display_message).text =
                        "无损放大优化，图片瞬间清晰"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setImageAssetsFolder("display_tpcfbl/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_tpcfbl/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
            }

            // Both buttons are bound only inside the intent null check, so without an Intent
            // neither back nor use responds.
            ClickBinder.bind(
                findViewById<ImageView>(R.id.functional_display_back),
                object : ClickBinder.Callback {
                    public override fun onClick() {
                        finish()
                    }
                })
            // The use button is the only way into the permission flow and the next screen.
            ClickBinder.bind(
                findViewById<TextView>(R.id.tv_functional_display_immediate_use),
                object : ClickBinder.Callback {
                    public override fun onClick() {
                        checkPermissions()
                    }
                })
        }
    }

    /**
     * Cancels the preview as the activity is torn down, so the animation stops running.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).cancelAnimation()
    }

    /**
     * Pauses the preview whenever the screen loses the foreground; playback starts again only in
     * onRestart.
     */
    override fun onPause() {
        super.onPause()
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).pauseAnimation()
    }


    /**
     * Runs only when the activity comes back from being stopped; playAnimation starts the preview
     * again from its first frame.
     */
    override fun onRestart() {
        super.onRestart()

        findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
    }

    private fun openContentActivity() {
        // The block passed to the dispatcher is the only place the next screen is started.
        ActivityDispatcher.dispatch(this) {
            val intent = Intent(this@YOUATA, YOUAST::class.java)
            intent.putExtra("contentType", contentType)
            // The next screen receives the same contentType and a false isCameraToGallery flag.
            intent.putExtra("isCameraToGallery", false)
            startActivity(intent)
            // Finishing here takes this screen off the back stack, so going back from YOUAST does
            // not return to it.
            finish()
        }
    }


    /**
     * Reuses one PermissionDialog instance; its confirm callback chooses between a fresh runtime
     * request and a re-check of the current grant state, based on the isHomeFragmentReqPer flag.
     */
    private fun showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = PermissionDialog(this, 2)
        }
        permissionDialog!!.setCallback(object : PermissionDialog.Callback() {
            @SuppressLint("CheckResult")
            public override fun onConfirm() {
                // When the flag reads false, a runtime request is made for both permissions and
                // its single result picks the route: granted opens the feature, and any other
                // outcome shows the tip dialog.
                if (!PrefsUtil.getBoolean("isHomeFragmentReqPer")) {
                    val checker = PermissionRequester(this@YOUATA)
                    checker.request(*getStoragePermissions())
                        .subscribe { result ->
                            if (result.granted) {
                                openContentActivity()
                            } else if (result.denied) {
                                showStorageDialog()
                            } else {
                                showStorageDialog()
                            }
                        }
                } else if (PermissionUtil.isGranted(getStoragePermissions(), this@YOUATA)) {
                    openContentActivity()
                } else {
                    showStorageDialog()
                }
            }
        })
        permissionDialog!!.show()
    }

    /**
     * Used by both branches of the confirm callback, so the runtime request and the re-check cover
     * the same two permissions.
     */
    fun getStoragePermissions(): Array<String> {
        return storagePermissions
    }

    /**
     * Builds a new tip dialog on every call and replaces the stored reference. Confirming it calls
     * PermissionUtil.showStorageHint with this activity, and nothing here runs the permission
     * check again afterward.
     */
    private fun showStorageDialog() {
        storageDialog = PermissionTipDialog(this, 2)
        storageDialog!!.setOnConfirmListener(object : PermissionTipDialog.OnConfirmListener {
           public override fun onConfirm() {
                PermissionUtil.showStorageHint(this@YOUATA)
            }
        })
        storageDialog!!.show()
    }
}
