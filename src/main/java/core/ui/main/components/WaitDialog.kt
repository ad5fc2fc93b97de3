package core.ui.main.components

import android.content.Context
import app.ui.dialog.BaseDialog
import com.gm.alarm.cutesound.R

/**
 * The wait dialog shown while a photo tool makes its image.
 */
class WaitDialog(context: Context) : BaseDialog(context) {
    override fun getLayoutId(): Int = R.layout.dialog_wait

    override fun setupViews() {}
}
