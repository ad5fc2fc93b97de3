package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.gm.alarm.cutesound.R

/**
 * A dialog made of an optional header, the subclass's layout and an optional footer, over a dim
 * of the subclass's choosing.
 */
abstract class BaseDialog(context: Context) : Dialog(context, R.style.DialogStyle) {

    abstract fun getLayoutId(): Int

    abstract fun setupViews()

    open fun getDimAmount(): Float = 0.5f

    open fun getHeader(): View? = null

    open fun getFooter(): View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        getHeader()?.let { content.addView(it) }
        layoutInflater.inflate(getLayoutId(), content, true)
        getFooter()?.let { content.addView(it) }
        setContentView(content)
        window?.setDimAmount(getDimAmount())
        setupViews()
    }
}
