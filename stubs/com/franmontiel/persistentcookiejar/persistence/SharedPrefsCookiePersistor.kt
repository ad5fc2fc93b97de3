// Stand-in for PersistentCookieJar's persistor: each cookie stored as its Set-Cookie text in
// SharedPreferences, under its name, domain and path.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl

class SharedPrefsCookiePersistor(context: Context) {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    fun loadAll(): List<Cookie> = prefs.all.values.mapNotNull { value ->
        val (url, setCookie) = (value as String).split('\n', limit = 2)
        Cookie.parse(url.toHttpUrl(), setCookie)
    }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        cookies.forEach {
            val url = (if (it.secure) "https://" else "http://") + it.domain + it.path
            editor.putString(SetCookieCache.key(it), url + "\n" + it)
        }
        editor.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        cookies.forEach { editor.remove(SetCookieCache.key(it)) }
        editor.apply()
    }
}
