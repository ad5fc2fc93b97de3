/*
 * The view is built in onCreate and the listener is read only when OK is tapped, so it may be set
 * before or after show.
 */
package com.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.gm.alarm.cutesound.R

/**
 * Edits an alarm's label: the text field starts with the current label, and OK hands the entered
 * text to the listener.
 */
class LabelEditDialog(context: Context, private val label: String) : Dialog(context, R.style.DialogStyle) {

    interface OnTextConfirmListener {
        fun onLabelSelected(newLabel: String?)
    }

    private var listener: OnTextConfirmListener? = null

    fun setOnTextConfirmListener(listener: OnTextConfirmListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_label_edit)
        val input = findViewById<EditText>(R.id.et_label)!!
        input.setText(label)
        // Cancel only closes the dialog; the listener hears nothing.
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener {
            // Dismissed first, so the listener runs with the dialog closed; the text is trimmed,
            // so an entry of only spaces arrives as an empty string, not null.
            dismiss()
            listener?.onLabelSelected(input.text.toString().trim())
        }
    }
}
