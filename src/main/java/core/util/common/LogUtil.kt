/*
 * Writes debug messages to the system log under one fixed tag.
 */
package core.util.common

import android.util.Log

object LogUtil {
    private const val TAG = "cutesound"

    @JvmStatic
    fun d(message: String) {
        Log.d(TAG, message)
    }
}
