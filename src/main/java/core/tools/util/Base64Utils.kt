package core.tools.util

import android.util.Base64

/**
 * Base64 as the photo tools' server takes and gives images.
 */
object Base64Utils {
    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    @JvmStatic
    fun decode(text: String?): ByteArray = Base64.decode(text.orEmpty(), Base64.DEFAULT)
}
