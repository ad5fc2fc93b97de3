package common.feature.main.data.local

import com.alsaren.xxsdf.TimerApplication
import java.io.File

/**
 * Deletes the files the app keeps in its own folders.
 */
object FileCleaner {
    @JvmStatic
    fun clear() {
        val context = TimerApplication.context
        clear(context.filesDir, context.getExternalFilesDir(null))
    }

    /**
     * Deletes everything in the given folders; the folders stay.
     */
    @JvmStatic
    fun clear(vararg folders: File?) {
        folders.forEach { folder -> folder?.listFiles()?.forEach { it.deleteRecursively() } }
    }
}
