package app.util.hash

import java.security.MessageDigest

object HashUtil {
    /**
     * The text's MD5 digest in lower-case hex, e.g. the download id of a ring's url.
     */
    @JvmStatic
    fun hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
