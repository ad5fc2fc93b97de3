/*
 * Shows a short toast through TimerApplication.context, so callers need no Context.
 */
package com.base.util

import android.widget.Toast
import com.alsaren.xxsdf.TimerApplication

object ToastUtil {
    @JvmStatic
    fun show(message: String) {
        Toast.makeText(TimerApplication.context, message, Toast.LENGTH_SHORT).show()
    }
}
