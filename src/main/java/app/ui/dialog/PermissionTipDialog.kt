/*
 * Shows a permission guide dialog whose title and text, chosen by type (1 for camera, 2 for
 * storage), tell the user where in system settings to turn that permission on. The settings button
 * either hands off to a registered OnConfirmListener or opens this app's details page in system
 * settings through startActivityForResult with PermissionUtil's request code, and the cancel
 * button only dismisses. The context passed in is kept and returned by getActivity, and it must be
 * an Activity for the settings path to work.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import app.util.core.PermissionUtil
import com.gm.alarm.cutesound.R.id
import com.umeng.umzid.R

/**
 * 权限引导弹窗
 */
class PermissionTipDialog(context: Context, type: Int) :
    BaseDialog(context) {
    /**
     * Any value other than 1 or 2 leaves the title and content text as the layout defines them.
     */
    private var type: Int = 1
    private var context: Context?
    private val layoutId: Int = R.layout.dialog_permission_tip
    override fun getLayoutId(): Int {
       return layoutId
    }

    init {
        this.context = context
        this.type = type
    }

    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        if (type == 1){
            findViewById<TextView>(id.permission_tip_wm_title).setText("无法使用相机")
            findViewById<TextView>(id.permission_tip_wm_content).setText("在【设置】>【应用程序】>【${context?.resources?.getString(R.string.app_name)}】>【权限】>【相机】中启用照相机")
        }else if (type == 2){
            findViewById<TextView>(id.permission_tip_wm_title).setText("无法使用存储权限")
            findViewById<TextView>(id.permission_tip_wm_content).setText("在【设置】>【应用程序】>【${context?.resources?.getString(R.string.app_name)}】>【权限】>【存储】中启用存储权限")
        }


        findViewById<TextView>(id.bt_setting).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // A registered listener takes priority: the dialog closes first, then the listener
                // runs, and the return skips opening settings.
                confirmListener?.let { dismiss(); it.onConfirm(); return }
                val intent = Intent()
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                // The package URI of the activity's own package makes the settings screen open on
                // this app's details page.
                intent.data = Uri.fromParts("package", (getActivity() as Activity).packageName, null)
                (getActivity() as Activity).startActivityForResult(intent, PermissionUtil.getRequestCode())
                // Dismissing after the launch keeps the dialog from still showing when the user
                // comes back from settings.
                dismiss()
            }

        })

        findViewById<TextView>(id.bt_cancle).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
               dismiss()
            }

        })
    }

    override fun getDimAmount(): Float {
       return 0.8f
    }

    override fun getHeader(): Nothing? {
      return null
    }

    override fun getFooter(): Nothing? {
       return null
    }


    fun getActivity(): Context? {
      return context
    }

    /**
     * Takes the settings button's place: the dialog closes and the listener goes on.
     */
    interface OnConfirmListener {
        fun onConfirm()
    }

    /**
     * When this is null at tap time, the settings button falls back to opening system settings.
     */
    private var confirmListener: OnConfirmListener? = null

    fun setOnConfirmListener(listener: OnConfirmListener) {
        confirmListener = listener
    }
}
