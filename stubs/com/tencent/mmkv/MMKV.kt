// Stand-in for the MMKV key-value store (its native library does not load on the JVM): the same
// calls over the app's SharedPreferences. Edits are written at once, as MMKV's are.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) : SharedPreferences by prefs, SharedPreferences.Editor {

    override fun edit(): SharedPreferences.Editor = this

    override fun putString(key: String?, value: String?) = apply { prefs.edit().putString(key, value).apply() }

    override fun putStringSet(key: String?, values: MutableSet<String>?) = apply { prefs.edit().putStringSet(key, values).apply() }

    override fun putInt(key: String?, value: Int) = apply { prefs.edit().putInt(key, value).apply() }

    override fun putLong(key: String?, value: Long) = apply { prefs.edit().putLong(key, value).apply() }

    override fun putFloat(key: String?, value: Float) = apply { prefs.edit().putFloat(key, value).apply() }

    override fun putBoolean(key: String?, value: Boolean) = apply { prefs.edit().putBoolean(key, value).apply() }

    override fun remove(key: String?) = apply { prefs.edit().remove(key).apply() }

    override fun clear() = apply { prefs.edit().clear().apply() }

    override fun commit() = true

    override fun apply() {}

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = MMKV(context!!.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
    }
}
