// Stand-in for PersistentCookieJar's cache: the jar's cookies in memory, a newer cookie taking the
// place of one with the same name, domain and path.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache {
    private val byIdentity = LinkedHashMap<String, Cookie>()

    internal fun keep(cookie: Cookie) {
        byIdentity[identity(cookie)] = cookie
    }

    internal fun drop(cookie: Cookie) {
        byIdentity.remove(identity(cookie))
    }

    internal fun current(): List<Cookie> = byIdentity.values.toList()
}

/** What tells two cookies apart: a cookie replaces the one with the same name, domain and path. */
internal fun identity(cookie: Cookie) = "${cookie.name}@${cookie.domain}${cookie.path}"
