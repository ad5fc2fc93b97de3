package com.dsdsc.vcbbbgf

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.taldevio.ccghn.llloop.AlarmRingActivity

/**
 * Receives the alarm that AlarmManager fires and opens the ring screen for it.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val ring = Intent(context, AlarmRingActivity::class.java)
        ring.putExtra("alarm_id", intent.getIntExtra("alarm_id", 0))
        ring.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(ring)
    }
}
