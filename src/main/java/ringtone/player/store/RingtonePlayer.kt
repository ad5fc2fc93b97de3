/*
 * Keeps one shared MediaPlayer and plays a content uri or a path through it asynchronously, with
 * audio starting once preparation ends. It also reads the device's ringtones from RingtoneManager
 * into a list of LinkItem values.
 */
package ringtone.player.store

import android.app.Activity
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.widget.Toast
import com.alsaren.xxsdf.TimerApplication
import com.taldevio.ccghn.llloop.nmnmkj.LinkItem
import java.io.IOException
import java.util.ArrayList

object RingtonePlayer {

    /**
     * True from prepareAsync until the prepared listener fires; pausePlayback does nothing during
     * that window.
     */
    var preparing: Boolean = false
        private set
    private var mediaPlayer: MediaPlayer = MediaPlayer()
    private val onPreparedListener = MediaPlayer.OnPreparedListener {
        preparing = false
        mediaPlayer.start()
    }


    fun pausePlayback() {
        if (preparing) {
            return
        }
        if (!isPlaying()) {
            return
        }
        mediaPlayer.pause()
    }

    fun stop() {
        mediaPlayer.stop()

    }

    /**
     * pos is read as a percentage, so 50 gives 0.5 on both channels.
     */
    fun setVolume(pos: Int) {
        mediaPlayer.setVolume(
            pos.toFloat() / 100,
            pos.toFloat() / 100
        )

    }

    fun play(uri: String?, called: MediaPlayer.OnCompletionListener? = null) {
        try {
            // Reset puts the player back in its idle state so a new data source can be set after
            // earlier playback.
            mediaPlayer.reset()
            if (uri!!.startsWith("content://")) {
                mediaPlayer.setDataSource(
                    TimerApplication.context,
                    Uri.parse(uri)
                )

            } else {
                mediaPlayer.setDataSource(uri)
            }

            mediaPlayer.prepareAsync()
            // play returns here without waiting; the prepared listener starts the audio later.
            preparing = true
            mediaPlayer.setOnPreparedListener(onPreparedListener)

            // This replaces any earlier completion listener, and passing null clears it.
            mediaPlayer.setOnCompletionListener(called)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    fun isPlaying(): Boolean {

        return mediaPlayer.isPlaying
    }

    fun fetchRingtones(activity: Activity, callback: (ttt: ArrayList<LinkItem>) -> Unit) {
        val array = ArrayList<LinkItem>()
        val instance = RingtoneManager(activity)
        try {
            val cursor = instance.cursor

            // Item indices start at 1 and follow the cursor order.
            var index = 1

            while (cursor.moveToNext()) {
                val title = cursor.getString(1)
                var uri = cursor.getString(2)
                val id = cursor.getString(0)

                // Build the full ringtone uri when the row's uri lacks the id
                if (!uri.endsWith(id)) {
                    // For example, a base uri ".../media" with id "12" becomes ".../media/12".
                    uri = "$uri/$id"
                }

                array.add(LinkItem(index++, title, uri))
            }

            callback(array)

        } catch (e: Exception) {


            // A SecurityException shows a toast and never calls the callback; any other exception
            // delivers an empty list.
            if (e is SecurityException) {
                Toast.makeText(activity, "需要获取内存权限!", Toast.LENGTH_SHORT).show()
            } else {
                callback(java.util.ArrayList())
            }
        }
    }
}
