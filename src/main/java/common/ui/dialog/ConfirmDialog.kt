/*
 * Keeps title and content in fields so the two setters work at any time: a setter called before
 * the content view exists finds no text view, so only the field changes, and onCreate then applies
 * the stored values through the same setters.
 */
package common.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.gm.alarm.cutesound.R

/**
 * A title, a text and the two buttons Cancel and OK. OK closes the dialog and calls the listener;
 * Cancel closes it and, for an [ActionListener], calls its cancel.
 */
open class ConfirmDialog(context: Context, private var title: String, private var content: String) :
    Dialog(context, R.style.DialogStyle) {

    /**
     * The two-argument form gives the dialog a fixed default title.
     */
    constructor(context: Context, content: String) : this(context, "提示", content)

    fun interface OnConfirmListener {
        fun onConfirm()
    }

    interface ActionListener : OnConfirmListener {
        fun cancel()
    }

    /**
     * Both setters write this one field, so whichever is called last decides which callbacks run.
     */
    private var listener: OnConfirmListener? = null

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    fun setActionListener(listener: ActionListener) {
        this.listener = listener
    }

    fun setTitleText(title: String) {
        this.title = title
        findViewById<TextView>(R.id.tv_title)?.text = title
    }

    fun setContentText(content: String) {
        this.content = content
        findViewById<TextView>(R.id.tv_content)?.text = content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before the setters below, or they find no views to fill.
        setContentView(R.layout.dialog_confirm)
        setTitleText(title)
        setContentText(content)
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener {
            dismiss()
            (listener as? ActionListener)?.cancel()
        }
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }
    }
}
