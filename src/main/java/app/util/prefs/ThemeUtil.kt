/*
 * Reads the stored theme id from default MMKV, falling back to AppTheme.
 */
package app.util.prefs

import com.tencent.mmkv.MMKV

object ThemeUtil {

    @JvmStatic
    fun currentTheme() = MMKV.defaultMMKV().getInt("theme", R.style.AppTheme)

}
