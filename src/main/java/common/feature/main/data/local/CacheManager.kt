/*
 * Empties the internal and external cache folders but keeps the folders; a null external cache is
 * skipped.
 */
package common.feature.main.data.local

import com.alsaren.xxsdf.TimerApplication

/**
 * The app's cache folders.
 */
object CacheManager {
    @JvmStatic
    fun clear() {
        val context = TimerApplication.context
        FileCleaner.clear(context.cacheDir, context.externalCacheDir)
    }
}
