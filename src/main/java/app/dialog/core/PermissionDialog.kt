package app.dialog.core

import android.content.Context
import android.widget.TextView
import app.ui.dialog.BaseDialog
import com.gm.alarm.cutesound.R

/**
 * Tells the user, before the system asks, why the app needs the camera (type 1) or storage
 * (type 2); confirming hands on to the callback, which makes the request.
 */
class PermissionDialog(context: Context, private val type: Int) : BaseDialog(context) {
    private var callback: Callback? = null

    abstract class Callback {
        abstract fun onConfirm()
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun getLayoutId(): Int = R.layout.dialog_confirm

    override fun setupViews() {
        findViewById<TextView>(R.id.tv_title)!!.text = "权限申请"
        findViewById<TextView>(R.id.tv_content)!!.text =
            if (type == 1) "拍照需要使用相机权限，请在接下来的系统弹窗中允许" else "选择和保存照片需要使用存储权限，请在接下来的系统弹窗中允许"
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener {
            dismiss()
            callback?.onConfirm()
        }
    }
}
