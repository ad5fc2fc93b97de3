package com.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import app.util.core.PrefsUtil
import com.gm.alarm.cutesound.R

/**
 * Tells, before an interval alarm is saved, what it needs to ring on time. OK saves; the help
 * button opens the help screen. With "don't show again" ticked, OK stops the tip for later saves.
 */
class AlarmTipDialog(context: Context, private val label: String) : Dialog(context, R.style.DialogStyle) {

    interface Listener {
        fun onClick()
        fun onCancel()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_alarm_tip)
        findViewById<TextView>(R.id.tv_alarm_tip_content)!!.text = context.getString(R.string.alarm_tip_content, label)
        findViewById<TextView>(R.id.tv_alarm_tip_help)!!.setOnClickListener {
            dismiss()
            listener?.onCancel()
        }
        findViewById<TextView>(R.id.tv_alarm_tip_ok)!!.setOnClickListener {
            if (findViewById<CheckBox>(R.id.cb_alarm_tip_hide)!!.isChecked) PrefsUtil.put("ddnz_alarm_tip_switch", "off")
            dismiss()
            listener?.onClick()
        }
    }
}
