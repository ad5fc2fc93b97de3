package app.util.core

import com.tencent.mmkv.MMKV

/**
 * The app's key-value settings, kept in MMKV's default store.
 */
object PrefsUtil {
    private val store: MMKV
        get() = MMKV.defaultMMKV()

    @JvmStatic
    fun getBoolean(key: String, default: Boolean = false): Boolean = store.getBoolean(key, default)

    @JvmStatic
    fun getInt(key: String, default: Int = 0): Int = store.getInt(key, default)

    @JvmStatic
    fun getString(key: String): String = store.getString(key, "") ?: ""

    /**
     * Stores a Boolean, Int, Long or String; null removes the key.
     */
    @JvmStatic
    fun put(key: String, value: Any?) {
        when (value) {
            is Boolean -> store.putBoolean(key, value)
            is Int -> store.putInt(key, value)
            is Long -> store.putLong(key, value)
            null -> store.remove(key)
            else -> store.putString(key, value.toString())
        }
    }
}
