/*
 * Opens a label-editing dialog for the activity when the bound click fires, with all the work
 * running inside ActivityDispatcher.dispatch. It logs an analytics event, calls
 * activity.dismissAll() first, then builds a LabelEditDialog seeded with activity.label and stores
 * it in activity.labelDialog before showing it. The confirm callback writes back to the same
 * activity fields and view.
 */
package com.taldevio.ccghn.llloop

import android.widget.TextView
import app.util.prefs.ActivityDispatcher
import com.widget.click.ClickBinder
import com.widget.dialog.LabelEditDialog
import com.gm.alarm.cutesound.R
import com.umeng.analytics.MobclickAgent

class LabelClickListener(
    private val activity: AddNormalAlarmActivity
) : ClickBinder.Callback {
    override fun onClick() {
        ActivityDispatcher.dispatch(activity) {
            // Track usage event
            MobclickAgent.onEvent(activity, "Select_Alarm_Label")

            activity.dismissAll()

            // Create the label dialog with the current label
            activity.labelDialog = LabelEditDialog(activity, activity.label)
            activity.labelDialog?.setOnTextConfirmListener(object : LabelEditDialog.OnTextConfirmListener {
                override fun onLabelSelected(newLabel: String?) {
                    // A null or empty result keeps the previous label, but the name TextView is
                    // still rewritten with activity.label.
                    if (!newLabel.isNullOrEmpty()) {
                        // Store the new label
                        activity.label = newLabel
                    }
                    // Update UI
                    val labelTextView = activity.findViewById<TextView>(R.id.add_normal_alarm_name)
                    labelTextView.text = activity.label
                }
            })
            // Show the dialog
            activity.labelDialog?.show()
        }
    }
}
