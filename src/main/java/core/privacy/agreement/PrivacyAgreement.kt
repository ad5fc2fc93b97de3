package core.privacy.agreement

import app.util.core.PrefsUtil

object PrivacyAgreement {
    /**
     * Whether the user has accepted the privacy agreement; the analytics SDKs start only after.
     */
    @JvmStatic
    fun isAgreed(): Boolean = PrefsUtil.getBoolean("privacy_agreed")
}
