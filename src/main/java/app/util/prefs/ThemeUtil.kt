package app.util.prefs

import com.google.gson.Gson
import com.tencent.mmkv.MMKV

object ThemeUtil {

    init {
        lazy { Gson() }
    }

    /**
     * Falls back to R.style.AppTheme when no "theme" value is stored.
     */
    @JvmStatic
    fun create() = MMKV.defaultMMKV().getInt("theme", R.style.AppTheme)

}
