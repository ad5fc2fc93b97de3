/*
 * Asks the system connectivity service, through the application context, whether a network is up.
 */
package app.net.util

import android.content.Context
import android.net.ConnectivityManager
import com.alsaren.xxsdf.TimerApplication

object NetworkUtil {
    /**
     * True while the device has a connected network.
     */
    fun isNetworkAvailable(): Boolean {
        val manager = TimerApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the result is null, which counts as false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
