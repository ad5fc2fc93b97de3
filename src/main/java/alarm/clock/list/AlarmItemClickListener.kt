package alarm.clock.list

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import common.ui.dialog.ConfirmDialog as AlertDialogBuilder
import com.umeng.analytics.MobclickAgent
import app.util.prefs.ActivityDispatcher

class AlarmItemClickListener(private val fragment: AlarmListFragment) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Remember which alarm the clicked row belongs to
        fragment.alarmStore!!.selectedAlarm!!.alarmId = fragment.timeFormat[position].id.toString()
        // Any other child view only records the alarm id.
        if (view.id == R.id.faster_delete) {
            val activity = fragment.requireActivity()
            ActivityDispatcher.dispatch(activity) {
                showDeleteConfirm()
            }
        } else if (view.id == R.id.faster_check) {
            val activity2 = fragment.requireActivity()
            ActivityDispatcher.dispatch(activity2) {
                AlarmListFragment.openAlarmEditor(fragment, fragment.timeFormat[position])
                // Refresh after the editor is opened so the list reflects any change.
                AlarmListFragment.refreshAlarmList(fragment)
            }
        }
    }

    private fun showDeleteConfirm() {
        MobclickAgent.onEvent(fragment.requireActivity(), "Delete_Alarm")
        val activity = fragment.requireActivity()
        val dialog = AlertDialogBuilder(activity, "是否删除该闹钟")
        dialog.setOnConfirmListener(AlertDialogBuilder.OnConfirmListener {
            // The id is read from the store only on confirm, so it belongs to the most recently
            // clicked row.
            val selectedAlarm = Funcs.getAlarmSetting(fragment.alarmStore!!.selectedAlarm!!.alarmId)
            selectedAlarm!!.setRemoved()
            // Save before refreshing so the reloaded list drops the alarm marked removed.
            Funcs.saveAlarmSetting(selectedAlarm)
            val activity2 = fragment.requireActivity()
            ActivityDispatcher.dispatch(activity2) {
                AlarmListFragment.refreshAlarmList(fragment)
            }
            Funcs.showToastError(fragment.requireActivity(), "成功删除闹钟")
        })
        dialog.show()
    }
}
