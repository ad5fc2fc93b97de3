/*
 * Handles taps on the delete and check buttons of an alarm list row in AlarmListFragment. Every
 * tap first records the row's alarm as the fragment's selected alarm, and any work that touches
 * the activity runs through ActivityDispatcher.dispatch. Delete asks for confirmation, then runs
 * the delete action and refreshes the list, while check opens the editor and then refreshes.
 */
package alarm.clock.list

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import common.ui.dialog.ConfirmDialog
import com.umeng.analytics.MobclickAgent
import app.util.prefs.ActivityDispatcher
import alarm.clock.ui.list.AlarmDeleteAction
import alarm.clock.ui.list.AlarmDeletePrompt
import app.clock.ui.alarm.AlarmListFragment
import com.base.util.ToastUtil
import com.gm.alarm.cutesound.R

class AlarmItemClickListener(val fragment: AlarmListFragment) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Remember which alarm the clicked row belongs to
        fragment.selectedAlarm = fragment.alarms[position]
        // Taps on any other child view only update the selected alarm.
        if (view.id == R.id.faster_delete) {
            val activity = fragment.requireActivity()
            ActivityDispatcher.dispatch(activity) {
                showDeleteConfirm(position)
            }
        } else if (view.id == R.id.faster_check) {
            val activity2 = fragment.requireActivity()
            ActivityDispatcher.dispatch(activity2) {
                // The editor is launched before the refresh, inside one dispatched block.
                fragment.launchEditor()
                fragment.refreshAlarms()
            }
        }
    }

    private fun showDeleteConfirm(position: Int) {
        // The analytics event is logged when the prompt opens, so it also counts deletions the
        // user later cancels.
        MobclickAgent.onEvent(fragment.requireActivity(), "Delete_Alarm")
        val activity = fragment.requireActivity()
        val dialog = ConfirmDialog(activity, "是否删除该闹钟")
        dialog.setOnConfirmListener(ConfirmDialog.OnConfirmListener {
            // Removes the alarm from the store and cancels it before the list is refreshed.
            AlarmDeleteAction(AlarmDeletePrompt(this, position)).run()
            val activity2 = fragment.requireActivity()
            ActivityDispatcher.dispatch(activity2) {
                fragment.refreshAlarms()
            }
            ToastUtil.show("成功删除闹钟")
        })
        dialog.show()
    }
}
