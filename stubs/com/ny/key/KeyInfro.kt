/*
 * Stand-in for the outside account/key SDK that issues the solar-term service's app key: it cannot be
 * had here and issues no key, so every request hands back no account (null).
 */
package com.ny.key

object KeyInfro {
    fun getAcccount(appId: String, test: Boolean, accountId: String, callback: (String?) -> Unit) {
        callback(null)
    }
}
