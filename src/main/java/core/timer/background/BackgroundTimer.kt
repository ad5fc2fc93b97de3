package core.timer.background

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import app.clock.core.alarm.store.AlarmUtils
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.MainActivity
import com.taldevio.ccghn.timer.event.TimerState

/**
 * Keeps a running countdown in view while the app is in the background: an ongoing notification
 * (id 9999, which the ring screen cancels when the timer ends) counting down to the end.
 */
object BackgroundTimer {
    @JvmStatic
    fun start(context: Context) {
        val state = AlarmUtils.timerState as? TimerState.Running ?: return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel("timer", "计时器", NotificationManager.IMPORTANCE_LOW))
        }
        val open = PendingIntent.getActivity(
            context, 9999, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, "timer")
            .setSmallIcon(R.drawable.ic_alarm_small)
            .setContentTitle("计时器")
            .setWhen(System.currentTimeMillis() + state.tick * 1000L)
            .setUsesChronometer(true)
            // setChronometerCountDown writes into the builder's extras, null until set.
            .setExtras(Bundle())
            .setChronometerCountDown(true)
            .setOngoing(true)
            .setContentIntent(open)
            .build()
        manager.notify(9999, notification)
    }
}
