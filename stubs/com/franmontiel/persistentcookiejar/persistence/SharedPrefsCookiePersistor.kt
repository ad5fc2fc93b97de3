// Stand-in for PersistentCookieJar's persistor: each lasting cookie kept in SharedPreferences as the
// address it belongs to and its Set-Cookie text.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import com.franmontiel.persistentcookiejar.cache.identity
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl

class SharedPrefsCookiePersistor(context: Context) {
    private val prefs = context.getSharedPreferences("cookie_jar", Context.MODE_PRIVATE)

    internal fun stored(): List<Cookie> = prefs.all.values.mapNotNull {
        val (address, text) = (it as String).split('\n', limit = 2)
        Cookie.parse(address.toHttpUrl(), text)
    }

    internal fun store(cookie: Cookie) {
        val address = (if (cookie.secure) "https://" else "http://") + cookie.domain + cookie.path
        prefs.edit().putString(identity(cookie), address + "\n" + cookie).apply()
    }

    internal fun forget(cookie: Cookie) {
        prefs.edit().remove(identity(cookie)).apply()
    }
}
