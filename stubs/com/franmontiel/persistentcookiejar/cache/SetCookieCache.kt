// Stand-in for PersistentCookieJar's cache: the cookies in memory, one per name, domain and path.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache {
    private val cookies = LinkedHashMap<String, Cookie>()

    fun addAll(newCookies: Collection<Cookie>) = newCookies.forEach { cookies[key(it)] = it }

    fun removeAll(oldCookies: Collection<Cookie>) = oldCookies.forEach { cookies.remove(key(it)) }

    fun cookies(): List<Cookie> = cookies.values.toList()

    companion object {
        fun key(cookie: Cookie) = "${cookie.name}|${cookie.domain}|${cookie.path}"
    }
}
