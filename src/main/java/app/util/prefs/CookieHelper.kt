package app.util.prefs

import com.alsaren.xxsdf.TimerApplication
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor

object CookieHelper {
    /**
     * Built on first access of this object, so TimerApplication.context must already return a
     * context by then.
     */
    private val cookiePersistor = SharedPrefsCookiePersistor(TimerApplication.context)
    /**
     * Cookies are held in memory and persisted to SharedPreferences across restarts.
     */
    val cookieJar = PersistentCookieJar(SetCookieCache(), cookiePersistor)
}
