package core.ui.main.components

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.gm.alarm.cutesound.R
import common.ui.dialog.ConfirmDialog

/**
 * Tells the user that a photo tool could not make its image.
 */
class FailedDialog(context: Context) : ConfirmDialog(context, "生成失败", "图片生成失败，请检查网络或换一张照片后重试") {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_cancel)!!.visibility = View.GONE
    }
}
