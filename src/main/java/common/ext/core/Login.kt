package common.ext.core

import app.util.core.PrefsUtil

/**
 * Whether a user is logged in, as the SMS login stores it.
 */
fun isLogin(): Boolean = PrefsUtil.getBoolean("is_login")

/**
 * Hides the middle of a phone number, "13800138000" showing as "138****8000"; a number shorter
 * than 7 digits is shown as it is.
 */
fun maskPhone(phone: String): String = if (phone.length < 7) phone else phone.replaceRange(3, 7, "****")
