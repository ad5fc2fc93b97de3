package core.ui.main.components

import android.content.Context
import android.view.View
import android.widget.TextView
import app.ui.dialog.BaseDialog
import com.gm.alarm.cutesound.R

/**
 * Tells the user that a photo tool could not make its image.
 */
class FailedDialog(context: Context) : BaseDialog(context) {
    override fun getLayoutId(): Int = R.layout.dialog_confirm

    override fun setupViews() {
        findViewById<TextView>(R.id.tv_title)!!.text = "生成失败"
        findViewById<TextView>(R.id.tv_content)!!.text = "图片生成失败，请检查网络或换一张照片后重试"
        findViewById<TextView>(R.id.tv_cancel)!!.visibility = View.GONE
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener { dismiss() }
    }
}
