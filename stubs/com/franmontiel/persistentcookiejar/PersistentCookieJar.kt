// Stand-in for the PersistentCookieJar library: an OkHttp cookie jar over a cache in memory and,
// for the cookies that carry an expiry date, SharedPreferences, so that a session outlives the
// process.
package com.franmontiel.persistentcookiejar

import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class PersistentCookieJar(private val cache: SetCookieCache, private val persistor: SharedPrefsCookiePersistor) : CookieJar {

    init {
        persistor.stored().forEach(cache::keep)
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) {
            cache.keep(cookie)
            if (cookie.persistent) persistor.store(cookie)
        }
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        for (cookie in cache.current().filter { it.expiresAt < now }) {
            cache.drop(cookie)
            persistor.forget(cookie)
        }
        return cache.current().filter { it.matches(url) }
    }
}
